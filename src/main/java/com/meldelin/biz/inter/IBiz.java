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
	public void userSigned(int uid,int resId,int resType,OnMyListener myListener);

	/**
	 * 获取个人资料
	 * 
	 * @param myListener
	 */
	public void userGetInfo(int uid, int aType, OnMyListener myListener);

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
	public void getDreamList(int uid, int page, int PageSize, OnMyListenerList myListener);

	/**
	 * 动态的梦想详情（标的详情）
	 * 
	 * @param myListener
	 */
	public void getDreamDetail(int uid,int bidId,OnMyListener myListener);
	
	/**
	 * 获取我的标的详情
	 * 
	 * @param myListener
	 */
	public void getBidDetail(int uid,int bidId,int uType,OnMyListener myListener);
	
	/**
	 * 扫码进入标的详情
	 * 
	 * @param myListener
	 */
	public void userScan(int coachId,int bidId,OnMyListener myListener);
	
	/**
	 * 教练评论
	 * 
	 * @param myListener
	 */
	public void coachReviews(int coachId, int uType, int aType,
			OnMyListener myListener);

	/**
	 * 获取教练（别人）详情
	 * 
	 * @param myListener
	 */
	public void getCoachDetail(int uid,int coachId,int uType,int action, OnMyListener myListener);
	
	/**
	 * 用户评论
	 * 
	 * @param myListener
	 */
	public void userComments(int uid, int resId, int uType, int rate, String content,String images,
			OnMyListener myListener);

	/**
	 * 用户退款（动作未执行跳过此步）
	 */
	public void userRefund(int uid,int bidId,int uType,OnMyListener myListener);
	/**
	 * 用户忽略中标推优（忽略中标跳过此步骤）
	 */
	public void userIgnoreBid(int uid,int bidId,int uType,OnMyListener myListener);
	/**
	 * 用户（切换教练选择发）
	 */
	public void userChangeCoach(int uid,int bidId,int coachId,OnMyListener myListener);
	/**
	 * 用户同意中标
	 */
	public void userAcceptBid(int uid,int bidId,int coachId,OnMyListener myListener);
	
	/**
	 * 修改个人信息
	 * 
	 * @param myListener
	 */
	public void editMyInfo(int uid, float height, float weight, float skin,
			float outSize, float dress, float cloth, OnMyListener myListener);

	/**
	 * 发送反馈
	 * 
	 * @param content
	 *            反馈内容
	 */
	public void feedback(String content, int uid, OnMyListener myListener);

	/**
	 * 修改我的标的
	 * 
	 * @param title
	 *            标题
	 * @param uType
	 * @param price
	 *            价格
	 * @param description
	 *            描述
	 * @param startTime
	 *            起始时间
	 * @param endTime
	 *            截止时间
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	public void editMyBid(int uid, int bidId, String title, int uType,
			float price, String description, String startTime, String endTime,
			String[] images, float latitude, float longitude,
			OnMyListener myListener);
}
