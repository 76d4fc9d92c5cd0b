/*
 * Each method here performs one server action for the fitness app and follows the same path. It
 * builds a map of string parameters, signs it with StringUtils.getSign, and posts it with
 * HttpUtils.volleyRequest. On a response the body is parsed into ResponseData, and its err code is
 * compared with HandleError.CODE_OPERATE_SUCCESS. When it matches, the data field is parsed into
 * the bean the method expects and passed to the listener. Any other code goes to operateFailed
 * unchanged, an exception during parsing or inside the callback becomes operateFailed(-1), and a
 * Volley failure goes to networkError. The only state is the Context, which the methods read
 * solely when they call getSign.
 */
package com.meldelin.biz;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldelin.bean.AttendClass;
import com.meldelin.bean.BidDetailData;
import com.meldelin.bean.CoachDetail;
import com.meldelin.bean.MyIndex;
import com.meldelin.bean.OtherDream;
import com.meldelin.bean.PrePaymentInfo;
import com.meldelin.bean.ResponseData;
import com.meldelin.bean.ReviewsResult;
import com.meldelin.bean.User;
import com.meldelin.bean.UserBodyInfo;
import com.meldelin.biz.inter.IBiz;
import com.meldelin.biz.listener.OnMyListener;
import com.meldelin.biz.listener.OnMyListenerList;
import com.meldelin.util.DebugLog;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizImpl implements IBiz {
    /**
     * Read only as the first argument to StringUtils.getSign; no request handler uses it
     * otherwise.
     */
    private Context context;

    public BizImpl(Context context) {
        this.context = context;
    }

    /**
     * Posts a score and review text for one dream and coach; the success response carries nothing
     * the caller needs, so operateSuccess receives null.
     */
    @Override
    public void userComments(final int uid, int dreamId, int coachId, int score, String multi_select, String content, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("dreamId", dreamId + "");
        params.put("coachId", coachId + "");
        params.put("score", score + "");
        // multi_select and content go in as given, while the int fields are turned into text with
        // + "", so a score of 5 is sent as "5".
        params.put("multi_select", multi_select);
        params.put("content", content);
        // The signature is computed over the map before the "sign" entry exists, so sign never
        // feeds into its own value, and any entry put after this call is left out of it.
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/user/comments", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    // Only the err code of the parsed ResponseData picks the branch; a body that
                    // cannot be parsed throws straight into the catch below.
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        // operateSuccess runs inside the try, so an exception thrown by the
                        // listener's own handler is caught too, and the listener then also
                        // receives operateFailed(-1).
                        listener.operateSuccess(null);
                    } else {
                        // The server's err code is passed through unchanged, so callers can tell
                        // the server's codes apart from the -1 used for failures on this side.
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    // -1 covers any failure on this side: a body that does not parse, a missing
                    // field, or an exception from the listener callback.
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Volley transport failures never reach the parsing code; the raw VolleyError goes
                // to the listener as is.
                listener.networkError(error);
            }
        }, "comments");
    }

    /**
     * Sends uid, coachId and the two type values aType and uType, then hands the caller a
     * CoachDetail parsed from the data field of a success response.
     */
    @Override
    public void getCoachDetail(final int uid, int coachId, int aType, int uType, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("coachId", coachId + "");
        params.put("aType", aType + "");
        params.put("uType", uType + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/coach/detail", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        // Only the data field is parsed, not the whole body; if it does not map
                        // onto CoachDetail, the parse throws and the caller gets -1.
                        CoachDetail coachDetail = JSON.parseObject(responseData.getData(), CoachDetail.class);
                        listener.operateSuccess(coachDetail);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "coach_detail");
    }

    /**
     * Posts body measurements, each float turned into text with + "", so 72.5f is sent as "72.5"
     * and 70f as "70.0"; success carries null.
     */
    @Override
    public void editMyInfo(final int uid, float bfp, float waistline, float bust, float hip, float weight, float height, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("bfp", bfp + "");
        params.put("waistline", waistline + "");
        params.put("bust", bust + "");
        params.put("hip", hip + "");
        params.put("weight", weight + "");
        params.put("height", height + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        // Shares the user/edit endpoint with editUserName; the two calls differ only in which
        // fields the map holds.
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/user/edit", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        listener.operateSuccess(null);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "edit_my_info");
    }

    /**
     * Looks up one dream by did for uid and passes the caller a UserBodyInfo parsed from data.
     */
    @Override
    public void getDreamDetail(final int uid, int did, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("did", did + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/dream/detail", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        UserBodyInfo bodyInfo = JSON.parseObject(responseData.getData(), UserBodyInfo.class);
                        listener.operateSuccess(bodyInfo);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "dream_detail");
    }

    /**
     * Paged list request with no uid; the signature is built with false, and every getSign call in
     * this class that passes false also sends no uid, while every call passing true sends one.
     */
    @Override
    public void getDreamList(int page, int pageSize, int tType, final OnMyListenerList listener) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("tType", tType + "");
        String sign = StringUtils.getSign(context, params, false);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/dream/dreams", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        // The data field holds a JSON array here, so it is parsed with parseArray
                        // into a list and delivered through OnMyListenerList rather than
                        // OnMyListener.
                        List<OtherDream> otherDreams = JSONArray.parseArray(responseData.getData(), OtherDream.class);
                        // If parseArray returns null, this size() call throws, so the caller
                        // receives operateFailed(-1) instead of an empty list.
                        DebugLog.i("on dream list " + otherDreams.size());
                        listener.operateSuccess(otherDreams);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "dream_list");
    }

    /**
     * Fetches one bid by bid and did for uid, and passes the caller a BidDetailData parsed from
     * data.
     */
    @Override
    public void getBidDetail(final int uid, int bid, int did, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("bid", bid + "");
        params.put("did", did + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/bid/detail", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        BidDetailData detailData = JSON.parseObject(responseData.getData(), BidDetailData.class);
                        listener.operateSuccess(detailData);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "bid_detail");
    }

    //接受该报价，确定后需要进入支付流程
    @Override
    public void userAcceptBid(final int uid, int bid, int did, final OnMyListener listener) {
        // Sends uid, bid and did; the callback can deliver one of two different success results,
        // depending on the err code.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("bid", bid + "");
        params.put("did", did + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/bid/accept", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    // Two err codes count as success. The standard success code calls
                    // operateSuccess(null), and err 2016 calls operateSuccess with a
                    // PrePaymentInfo parsed from data. A caller must therefore check whether the
                    // argument is null or a PrePaymentInfo; for example, a response with err 2016
                    // takes the second branch and never reaches operateFailed.
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        listener.operateSuccess(null);
                    } else if (responseData.getErr() == 2016) {
                        PrePaymentInfo prePaymentInfo = JSON.parseObject(responseData.getData(), PrePaymentInfo.class);
                        listener.operateSuccess(prePaymentInfo);
                    } else {
                        // Any code other than the success code and 2016 ends up here.
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "accept_bid");
    }

    /**
     * Takes the same uid, bid and did as userAcceptBid but posts to bid/ignore, and has no second
     * success code: only the standard code calls operateSuccess(null).
     */
    @Override
    public void userIgnoreBid(final int uid, int bid, int did, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("bid", bid + "");
        params.put("did", did + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/bid/ignore", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        listener.operateSuccess(null);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "ignore_bid");
    }

    /**
     * Posts bid and did to dream/changecoach; success carries null.
     */
    @Override
    public void userChangeCoach(final int uid, int bid, int did, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("bid", bid + "");
        params.put("did", did + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/dream/changecoach", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        listener.operateSuccess(null);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "change_coach");
    }

    /**
     * Identifies the dream by the key dreamId, where the bid calls use did, together with a
     * numeric reason; the server reads these exact key names.
     */
    @Override
    public void userRefund(final int uid, int dreamId, int reason, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("dreamId", dreamId + "");
        params.put("reason", reason + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/dream/refundpay", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        listener.operateSuccess(null);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "refund");
    }

    /**
     * Posts bid and did to dream/complete; success carries null.
     */
    @Override
    public void userSigned(final int uid, int bid, int did, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("bid", bid + "");
        params.put("did", did + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/dream/complete", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        listener.operateSuccess(null);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "signed");
    }

    /**
     * Sends a cid for uid to user/attendclass and passes the caller an AttendClass parsed from
     * data.
     */
    @Override
    public void userScan(final int uid, int cid, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("cid", cid + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/user/attendclass", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        AttendClass attendClass = JSON.parseObject(responseData.getData(), AttendClass.class);
                        listener.operateSuccess(attendClass);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "scan");
    }

    /**
     * Sends uid and uType; the User is parsed inline and passed straight to operateSuccess.
     */
    @Override
    public void userGetInfo(final int uid, int uType, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("uType", uType + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/user/getinfo", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        listener.operateSuccess(JSON.parseObject(responseData.getData(), User.class));
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "get_user_info");
    }

    /**
     * The request map holds only uid before signing; the result is a MyIndex parsed from data.
     */
    @Override
    public void userIndex(final int uid, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/user/index", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The response is logged twice, once here with a label and once raw on the next
                // logging line.
                DebugLog.i("用户主页 userIndex= " + response);
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        MyIndex myIndex = JSON.parseObject(responseData.getData(), MyIndex.class);
                        // This log runs before the listener is called; if data parses to null,
                        // getHeadImage throws and the caller gets operateFailed(-1) instead of
                        // success.
                        DebugLog.i("用户主页 userIndex parse= " + myIndex.getHeadImage());
                        listener.operateSuccess(myIndex);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "userIndex");
    }

    /**
     * Holds the same fields as CreateNewBidImpl.createNewBid plus did, and posts them to
     * dream/edit instead of dream/add.
     */
    @Override
    public void editMyBid(int uid, int did, String target, int tType, float budget, String coachReq, String teachSite, String otherReq, String[] images, float weight, float height, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("did", did + "");
        // The four text fields go in as given, without the + "" used for the numeric fields.
        params.put("target", target);
        params.put("tType", tType + "");
        params.put("budget", budget + "");
        params.put("coachReq", coachReq);
        params.put("teachSite", teachSite);
        params.put("otherReq", otherReq);
        params.put("weight", weight + "");
        params.put("height", height + "");
        // The signature covers every field put so far; only images and sign are added after it.
        String sign = StringUtils.getSign(context, params, true);

        // images are added after signing, so they are not part of the signature
        params.put("images", JSONArray.toJSON(images).toString());
        // JSONArray.toJSON turns the array into a JSON array text, so {"a.jpg","b.jpg"} is sent as
        // ["a.jpg","b.jpg"].
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/dream/edit", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        listener.operateSuccess(null);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "editBid");
    }

    /**
     * A paged request by cid with no uid, so the signature is built with false.
     */
    @Override
    public void coachReviews(int cid, int page, int pageSize, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", cid + "");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        String sign = StringUtils.getSign(context, params, false);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/coach/reviews", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                DebugLog.i("教练评论 " + response);
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        // Unlike the other calls, this parses the whole response body into
                        // ReviewsResult, not getData(), so ReviewsResult has to follow the
                        // top-level layout of the response.
                        ReviewsResult reviewsResult = JSON.parseObject(response, ReviewsResult.class);
                        listener.operateSuccess(reviewsResult);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "reviews");
    }

    /**
     * Sends a message and a numeric type without uid; message + "" turns a null message into the
     * text "null".
     */
    @Override
    public void feedback(String message, int type, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("message", message + "");
        params.put("type", type + "");
        String sign = StringUtils.getSign(context, params, false);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/feedback/add", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                DebugLog.i("用户反馈 " + response);
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        listener.operateSuccess(null);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "feedback");
    }

    /**
     * Posts to the same user/edit endpoint as editMyInfo but with only uid and name; name + ""
     * sends a null name as "null".
     */
    @Override
    public void editUserName(int uid, String name, final OnMyListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("name", name + "");
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/user/edit", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                DebugLog.i("修改昵称 " + response);
                try {
                    DebugLog.i(response);
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                        listener.operateSuccess(null);
                    } else {
                        listener.operateFailed(responseData.getErr());
                    }
                } catch (Exception e) {
                    listener.operateFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "changeName");
    }
}
