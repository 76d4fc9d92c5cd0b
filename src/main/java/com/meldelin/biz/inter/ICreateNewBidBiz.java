/*
 * Contract for creating a bid from its target, budget, requirements, images and body measurements,
 * reported to OnCreateBidListener.
 */
package com.meldelin.biz.inter;

import com.meldelin.biz.listener.OnCreateBidListener;

public interface ICreateNewBidBiz {

	public void createNewBid(int uid, String target, int tType, float budget,
			String coachReq, String teachSite, String otherReq,
			String[] images, float weight, float height,
			OnCreateBidListener listener);
}
