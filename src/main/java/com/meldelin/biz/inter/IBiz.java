package com.meldelin.biz.inter;

import com.meldelin.biz.listener.OnMyListener;
import com.meldelin.biz.listener.OnMyListenerList;

/**
 * 异步处理biz
 */
public interface IBiz {

	/**
	 * 获取并设置首页信息
	 * 
	 * @param myListener
	 */
	public void userIndex(int uid,OnMyListener myListener);

	/**
	 * 签到
	 * 
	 * @param myListener
	 */
	public void userSigned(int uid,int bid,int did,OnMyListener myListener);

	/**
	 * 获取个人资料
	 * 
	 * @param myListener
	 */
	public void userGetInfo(int uid, int uType, OnMyListener myListener);

	/**
	 * 修改昵称
	 * 
	 * @param myListener
	 */
	public void editUserName(int uid, String name, OnMyListener myListener);

	/**
	 * 获取标的列表
	 * 
	 * @param myListener
	 */
	public void getDreamList(int page, int pageSize, int tType, OnMyListenerList myListener);

	/**
	 * 动态的梦想详情（标的详情）
	 * 
	 * @param myListener
	 */
	public void getDreamDetail(int uid,int did,OnMyListener myListener);
	
	/**
	 * 获取我的标的详情
	 * 
	 * @param myListener
	 */
	public void getBidDetail(int uid,int bid,int did,OnMyListener myListener);
	
	/**
	 * 扫码进入标的详情
	 * 
	 * @param myListener
	 */
	public void userScan(int uid,int cid,OnMyListener myListener);
	
	/**
	 * 教练评论
	 * 
	 * @param myListener
	 */
	public void coachReviews(int cid, int page, int pageSize,
			OnMyListener myListener);

	/**
	 * 获取教练（别人）详情
	 * 
	 * @param myListener
	 */
	public void getCoachDetail(int uid,int coachId,int aType,int uType, OnMyListener myListener);
	
	/**
	 * 用户评论
	 * 
	 * @param myListener
	 */
	public void userComments(int uid, int dreamId, int coachId, int score, String multi_select,String content,
			OnMyListener myListener);

	/**
	 * 用户退款（动作未执行跳过此步）
	 */
	public void userRefund(int uid,int dreamId,int reason,OnMyListener myListener);
	/**
	 * 用户忽略中标推优（忽略中标跳过此步骤）
	 */
	public void userIgnoreBid(int uid,int bid,int did,OnMyListener myListener);
	/**
	 * 用户（切换教练选择发）
	 */
	public void userChangeCoach(int uid,int bid,int did,OnMyListener myListener);
	/**
	 * 用户同意中标
	 */
	public void userAcceptBid(int uid,int bid,int did,OnMyListener myListener);
	
	/**
	 * 修改个人信息
	 * 
	 * @param myListener
	 */
	public void editMyInfo(int uid, float bfp, float waistline, float bust,
			float hip, float weight, float height, OnMyListener myListener);

	/**
	 * 发送反馈
	 * 
	 * @param message
	 *            反馈内容
	 */
	public void feedback(String message, int type, OnMyListener myListener);

	/**
	 * 修改我的标的
	 * 
	 * @param target
	 *            标题
	 * @param tType
	 * @param budget
	 *            价格
	 * @param coachReq
	 * @param teachSite
	 * @param otherReq
	 * @param weight
	 * @param height
	 */
	public void editMyBid(int uid, int did, String target, int tType,
			float budget, String coachReq, String teachSite, String otherReq,
			String[] images, float weight, float height,
			OnMyListener myListener);
}
