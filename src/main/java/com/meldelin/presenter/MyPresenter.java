/*
 * Connects screen view interfaces to the IBiz business layer. Each public method shows the view's
 * loading indicator, reads the request parameters from the view's getters, and calls the matching
 * IBiz method with an anonymous listener. The listener's three callbacks hide the indicator and
 * report to the view: success with or without the result, a server failure with its error code,
 * and a network error as code -1 with the VolleyError dropped. Most methods post these view calls
 * through one Handler made in the constructor. editMyInfo, userSigned, getUserInfo, editMyBid,
 * getCoachReviews and feedback call the view directly from the listener.
 */
package com.meldelin.presenter;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.meldelin.bean.OtherDream;
import com.meldelin.bean.User;
import com.meldelin.biz.BizImpl;
import com.meldelin.biz.inter.IBiz;
import com.meldelin.biz.listener.OnMyListener;
import com.meldelin.biz.listener.OnMyListenerList;
import com.meldelin.ui.ICoachReviewsView;
import com.meldelin.ui.IEditDreamView;
import com.meldelin.ui.IEditUserInfoView;
import com.meldelin.ui.IEditUserNameView;
import com.meldelin.ui.IFeedbackView;
import com.meldelin.ui.IGetBidDetailView;
import com.meldelin.ui.IGetCoachDetailView;
import com.meldelin.ui.IGetDreamDetailView;
import com.meldelin.ui.IGetDreamListView;
import com.meldelin.ui.IUserAcceptBidView;
import com.meldelin.ui.IUserChangeCoachView;
import com.meldelin.ui.IUserCommentsView;
import com.meldelin.ui.IUserGetInfoView;
import com.meldelin.ui.IUserIgnoreBidView;
import com.meldelin.ui.IUserIndexView;
import com.meldelin.ui.IUserRefundView;
import com.meldelin.ui.IUserScanView;
import com.meldelin.ui.IUserSignedView;

import java.util.List;

/**
 * Keeps no per-request fields. Each call captures its own view in its listener, so iBiz and
 * mHandler are the only state that concurrent requests share.
 */
public class MyPresenter {

    /**
     * Single business object built once from the constructor's Context; every method sends its
     * request through it.
     */
    private IBiz iBiz;
    /**
     * Target for the posted view updates; each posted Runnable runs on the thread whose Looper
     * this Handler was created on.
     */
    private Handler mHandler;


    /**
     * Must run on a thread that has a Looper, normally the main thread. new Handler() binds to the
     * current thread's Looper and throws a RuntimeException if there is none, and every posted
     * view callback later runs on that thread.
     */
    public MyPresenter(Context context) {
        iBiz = new BizImpl(context);
        mHandler = new Handler();
    }

    /**
     * Sends a rating and comment for a coach on a dream, taking uid, dream id, coach id, score,
     * multi-select choices and text from the view. The success object is ignored and handleSuccess
     * gets no argument.
     */
    public void userComments(final IUserCommentsView view) {
        view.showLoading();
        iBiz.userComments(view.getUid(), view.getDreamId(), view.getCoachId(), view.getScore(),
                view.getMultiSelect(), view.getContent(),
                new OnMyListener() {

                    @Override
                    public void operateSuccess(Object obj) {
                        // Posting moves the view calls off whatever thread invokes the listener
                        // and onto the Handler's thread, so the view is touched on the thread that
                        // built the presenter.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.hideLoading();
                                view.handleSuccess();
                            }
                        });
                    }

                    @Override
                    public void operateFailed(int errorCode) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.hideLoading();
                                view.handleFailed(errorCode);
                            }
                        });
                    }

                    @Override
                    public void networkError(VolleyError error) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Network errors become code -1 and the VolleyError is not passed
                                // on. Here the failure is reported before the indicator is hidden,
                                // the reverse order of the other two callbacks.
                                view.handleFailed(-1);
                                view.hideLoading();
                            }
                        });
                    }
                });
    }

    /**
     * Loads one page of dreams for the view's page, page size and type. OnMyListenerList types the
     * success result as List<OtherDream> rather than Object.
     */
    public void getDreamList(final IGetDreamListView view) {
        view.showLoading();
        iBiz.getDreamList(view.getPage(), view.getPageSize(), view.getTType(), new OnMyListenerList() {
            @Override
            public void operateSuccess(final List<OtherDream> objects) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // In all three callbacks of this method the view is told the outcome
                        // before the indicator is hidden.
                        view.handleSuccess(objects);
                        view.hideLoading();
                    }
                });
            }

            @Override
            public void operateFailed(int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.handleFailed(errorCode);
                        view.hideLoading();
                    }
                });
            }


            @Override
            public void networkError(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.handleFailed(-1);
                        view.hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Calls IBiz.userIndex with only the view's uid and passes the untyped result to
     * handleSuccess. The indicator is hidden first in every outcome.
     */
    public void userIndex(final IUserIndexView view) {
        view.showLoading();
        iBiz.userIndex(view.getUid(), new OnMyListener() {
            @Override
            public void operateSuccess(final Object o) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleSuccess(o);
                    }
                });
            }

            @Override
            public void operateFailed(int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(errorCode);
                    }
                });
            }

            @Override
            public void networkError(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(-1);
                    }
                });
            }
        });
    }


    /**
     * Sends the uid, bfp, waistline, bust, hip, weight and height of the User bean the view
     * returns.
     */
    public void editMyInfo(final IEditUserInfoView view) {
        // getUserBean must not return null: the field reads below would throw a
        // NullPointerException before showLoading is ever called.
        User user = view.getUserBean();
        view.showLoading();
        iBiz.editMyInfo(user.getUid(), user.getBfp(), user.getWaistline(), user.getBust(),
                user.getHip(), user.getWeight(), user.getHeight(), new OnMyListener() {
                    // These callbacks are not posted, so hideLoading and handleSuccess run on
                    // whichever thread the business layer invokes the listener from.
                    @Override
                    public void operateSuccess(Object ob) {
                        view.hideLoading();
                        view.handleSuccess();
                    }

                    @Override
                    public void operateFailed(int errorCode) {
                        view.hideLoading();
                        view.handleFailed(errorCode);
                    }

                    @Override
                    public void networkError(VolleyError error) {
                        view.hideLoading();
                        view.handleFailed(-1);
                    }
                });
    }


    /**
     * Requests the dream named by getDid for the view's uid and hands the untyped result to
     * handleSuccess.
     */
    public void showDreamDetail(final IGetDreamDetailView view) {
        view.showLoading();
        iBiz.getDreamDetail(view.getUid(), view.getDid(), new OnMyListener() {
            @Override
            public void operateSuccess(final Object obj) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleSuccess(obj);
                    }
                });
            }

            @Override
            public void operateFailed(int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(errorCode);
                    }
                });
            }

            @Override
            public void networkError(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // As in userComments, the network-error path reports -1 before hiding the
                        // indicator.
                        view.handleFailed(-1);
                        view.hideLoading();
                    }
                });
            }
        });
    }


    /**
     * Sends the caller's uid, account type and user type along with the coach id. On success the
     * indicator is hidden, then the untyped result goes to handleSuccess.
     */
    public void getCoachDetail(final IGetCoachDetailView view) {
        view.showLoading();
        iBiz.getCoachDetail(view.getUid(), view.getCoachId(), view.getAccountType(),
                view.getUserType(), new OnMyListener() {
                    @Override
                    public void operateSuccess(final Object obj) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.hideLoading();
                                view.handleSuccess(obj);
                            }
                        });
                    }

                    @Override
                    public void operateFailed(int errorCode) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.hideLoading();
                                view.handleFailed(errorCode);
                            }
                        });
                    }

                    @Override
                    public void networkError(VolleyError error) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.handleFailed(-1);
                                view.hideLoading();
                            }
                        });
                    }
                });
    }


    /**
     * Identifies a bid by both its bid id and its dream id, under the view's uid.
     */
    public void getBidDetail(final IGetBidDetailView view) {
        view.showLoading();
        iBiz.getBidDetail(view.getUid(), view.getBidId(), view.getDreamId(), new OnMyListener() {
            @Override
            public void operateSuccess(final Object obj) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        // Success goes to the bid-specific handleBidSuccess, while both failure
                        // kinds use the generic handleFailed.
                        view.handleBidSuccess(obj);
                    }
                });
            }

            @Override
            public void operateFailed(int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(errorCode);
                    }
                });
            }

            @Override
            public void networkError(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(-1);
                    }
                });
            }
        });
    }


    /**
     * Uses the same uid, bid id and dream id as getBidDetail. The accept result is forwarded to
     * handleAcceptSuccess; failures go to handleFailed with the server code or -1.
     */
    public void acceptBid(final IUserAcceptBidView view) {
        view.showLoading();
        iBiz.userAcceptBid(view.getUid(), view.getBidId(), view.getDreamId(), new OnMyListener() {
            @Override
            public void operateSuccess(final Object obj) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleAcceptSuccess(obj);
                    }
                });
            }

            @Override
            public void operateFailed(int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(errorCode);
                    }
                });
            }

            @Override
            public void networkError(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(-1);
                    }
                });
            }
        });
    }


    /**
     * Success carries no data to the view: handleIgnoreSuccess takes no argument, so whatever the
     * business layer returns for an ignore is dropped.
     */
    public void ignoreBid(final IUserIgnoreBidView view) {
        view.showLoading();
        iBiz.userIgnoreBid(view.getUid(), view.getBidId(), view.getDreamId(), new OnMyListener() {
            @Override
            public void operateSuccess(Object obj) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleIgnoreSuccess();
                    }
                });
            }

            @Override
            public void operateFailed(int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(errorCode);
                    }
                });
            }

            @Override
            public void networkError(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(-1);
                    }
                });
            }
        });
    }


    /**
     * Asks to change the coach for a bid and dream. Both failure paths go to
     * handleChangeCoachFailed instead of the generic handleFailed.
     */
    public void changeCoach(final IUserChangeCoachView view) {
        view.showLoading();
        iBiz.userChangeCoach(view.getUid(), view.getBidId(), view.getDreamId(), new OnMyListener() {
            @Override
            public void operateSuccess(Object obj) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleChangeCoachSuccess();
                    }
                });
            }

            @Override
            public void operateFailed(int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        // Server failures keep their code here, while a network error arrives
                        // below as -1 in the same view method.
                        view.handleChangeCoachFailed(errorCode);
                    }
                });
            }

            @Override
            public void networkError(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleChangeCoachFailed(-1);
                    }
                });
            }
        });
    }


    /**
     * Sends a refund request for a dream with the reason text from the view. Success and both
     * failure kinds use the refund-specific view callbacks.
     */
    public void userRefund(final IUserRefundView view) {
        view.showLoading();
        iBiz.userRefund(view.getUid(), view.getDreamId(), view.getReason(), new OnMyListener() {
            @Override
            public void operateSuccess(Object obj) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleRefundSuccess();
                    }
                });
            }

            @Override
            public void operateFailed(int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleRefundFailed(errorCode);
                    }
                });
            }

            @Override
            public void networkError(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleRefundFailed(-1);
                    }
                });
            }
        });
    }


    /**
     * Sends the uid, bid id and dream id. The success payload is dropped.
     */
    public void userSigned(final IUserSignedView view) {
        view.showLoading();
        iBiz.userSigned(view.getUid(), view.getBidId(), view.getDreamId(), new OnMyListener() {

            @Override
            public void operateSuccess(Object obj) {
                // Not posted through mHandler: these view calls run on the listener's calling
                // thread.
                view.hideLoading();
                view.handleSuccess();
            }

            @Override
            public void operateFailed(int errorCode) {
                view.hideLoading();
                view.handleFailed(errorCode);
            }

            @Override
            public void networkError(VolleyError error) {
                view.hideLoading();
                view.handleFailed(-1);
            }
        });
    }


    /**
     * Sends the uid and the coach id read from the view. The result object goes to
     * handleScanSuccess, and server and network failures both go to handleScanFailed.
     */
    public void userScan(final IUserScanView view) {
        view.showLoading();
        iBiz.userScan(view.getUid(), view.getCoachId(), new OnMyListener() {

            @Override
            public void operateSuccess(final Object obj) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleScanSuccess(obj);
                    }
                });
            }

            @Override
            public void operateFailed(int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleScanFailed(errorCode);
                    }
                });
            }

            @Override
            public void networkError(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleScanFailed(-1);
                    }
                });
            }
        });
    }


    /**
     * Requests info for the uid and user type, but nothing of the result reaches the view.
     */
    public void getUserInfo(final IUserGetInfoView view) {
        view.showLoading();
        iBiz.userGetInfo(view.getUid(), view.getUserType(), new OnMyListener() {

            @Override
            public void operateSuccess(Object obj) {
                // Runs directly on the listener's thread, and handleSuccess takes no argument, so
                // the returned object is discarded.
                view.hideLoading();
                view.handleSuccess();
            }

            @Override
            public void operateFailed(int errorCode) {
                view.hideLoading();
                view.handleFailed(errorCode);
            }

            @Override
            public void networkError(VolleyError error) {
                view.hideLoading();
                view.handleFailed(-1);
            }
        });
    }


    /**
     * Submits every field the view exposes for the dream getDid under the uid: getTarget,
     * getTtype, getBudget, getCoachReq, getTeachSite, getOtherReq, getImages, getWeight and
     * getHeight.
     */
    public void editMyBid(final IEditDreamView view) {
        view.showLoading();
        iBiz.editMyBid(view.getUid(), view.getDid(), view.getTarget(), view.getTtype(),
                view.getBudget(), view.getCoachReq(), view.getTeachSite(),
                view.getOtherReq(), view.getImages(), view.getWeight(),
                view.getHeight(), new OnMyListener() {
                    @Override
                    public void operateSuccess(Object ob) {
                        // Called directly from the listener without the Handler, like editMyInfo.
                        view.hideLoading();
                        view.handleSuccess();
                    }

                    @Override
                    public void operateFailed(int errorCode) {
                        view.hideLoading();
                        view.handleFailed(errorCode);
                    }

                    @Override
                    public void networkError(VolleyError error) {
                        view.hideLoading();
                        view.handleFailed(-1);
                    }
                });
    }


    /**
     * Loads one page of reviews for the coach from getCid, paged by getPage and getPageSize.
     * Results and errors go to review-specific view callbacks, without posting.
     */
    public void getCoachReviews(final ICoachReviewsView view) {
        view.showLoading();
        iBiz.coachReviews(view.getCid(), view.getPage(),
                view.getPageSize(), new OnMyListener() {
                    @Override
                    public void operateSuccess(Object ob) {
                        view.hideLoading();
                        view.handleReviewSuccess(ob);
                    }

                    @Override
                    public void operateFailed(int errorCode) {
                        view.hideLoading();
                        view.handleReviewFailed(errorCode);
                    }

                    @Override
                    public void networkError(VolleyError error) {
                        view.hideLoading();
                        view.handleReviewFailed(-1);
                    }
                });
    }

    /**
     * Unlike the other requests here, this one reads no uid from the view; only the message text
     * and its type are sent.
     */
    public void feedback(final IFeedbackView view) {
        view.showLoading();
        // Network errors reach handleFeedbackFailed as -1, the same code the other methods use.
        iBiz.feedback(view.getMessage(), view.getType(), new OnMyListener() {
            @Override
            public void operateSuccess(Object ob) {
                view.hideLoading();
                view.handleFeedbackSuccess();
            }

            @Override
            public void operateFailed(int errorCode) {
                view.hideLoading();
                view.handleFeedbackFailed(errorCode);
            }

            @Override
            public void networkError(VolleyError error) {
                view.hideLoading();
                view.handleFeedbackFailed(-1);
            }
        });
    }


    /**
     * Sends the new name with the uid. The posted callbacks hide the indicator before reporting,
     * and the success payload is not forwarded.
     */
    public void editUserName(final IEditUserNameView view) {
        view.showLoading();
        iBiz.editUserName(view.getUid(), view.getName(), new OnMyListener() {
            @Override
            public void operateSuccess(final Object ob) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleSuccess();
                    }
                });
            }

            @Override
            public void operateFailed(int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(errorCode);
                    }
                });
            }

            @Override
            public void networkError(VolleyError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.handleFailed(-1);
                    }
                });
            }
        });
    }
}
