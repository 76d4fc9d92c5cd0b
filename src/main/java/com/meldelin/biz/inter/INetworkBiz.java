package com.meldelin.biz.inter;

import com.meldelin.biz.listener.OnMyListener;

import java.util.Map;

public interface INetworkBiz {

	/**
	 * 网络请求统一接口
	 * @param method 请求类型
	 * @param url 网络地址
	 * @param map 参数集合
	 * @param listener 成功，失败，出错后的接口
	 */
	public void doNetwork(int method, String url, Map<String, String> map,
			OnMyListener listener);
}
