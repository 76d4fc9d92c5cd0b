/*
 * Contract for posting an image update to a given URL, implemented by UpdateImageImpl.
 */
package com.meldelin.biz.inter;

import com.meldelin.biz.listener.OnUpdateImageListener;

import java.util.Map;

public interface IUpdateImageBiz {

	public void updateImage(String url,Map<String, String> params,OnUpdateImageListener listener);
}
