package com.meldelin.biz.inter;

import com.meldelin.biz.listener.OnCreateBidListener;

public interface ICreateNewBidBiz {

	public void createNewBid(int uid, String title, int uType, float price,
			String description, String startTime, String endTime,
			String[] images, float latitude, float longitude,
			OnCreateBidListener listener);
}
