/*
 * Claims one reward message on the server and, on success, adds the returned reward items to the
 * shared core state. claimReward checks the page's request gate and shows loading. The response
 * callback then hides loading, decides whether the claim counts and passes that verdict to the
 * optional listener.
 */
package com.elmetia.reward;

import android.content.Context;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreManager;
import com.elmetia.core.api.RequestApi;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.model.GamePagination;
import com.elmetia.dialog.DialogHelper;
import com.elmetia.open.KTRewardItem;
import com.elmetia.res.R;

import java.util.ArrayList;

public class RewardClaimHelper {

	/**
	 * 请求claim奖励
	 * claim成功且showDialog为true时会有奖励的提示
	 */
	public static void claimReward(final BasePage controller, final String msgId, final boolean showDialog, final KTNetRequestListener listener){
		// When the page cannot make requests, nothing runs and the listener is never called.
		if(ErrorHandler.canRequest(controller)){
			controller.showLoading();
			RequestApi.claimReward(msgId, new KTNetRequestListener() {
				
				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj,
						Object failureObj) {
					// Loading is hidden only while the page is still attached, so a page that has
					// gone away is not touched.
					if(!controller.isDetached()){
						controller.hideLoading();
					}
					boolean claimSuccess = success;
					
					if(success){	
						GamePagination result = (GamePagination) successObj;
						// A successful response counts as a failed claim unless it contains msgId;
						// the listener then gets false but still receives the original successObj.
						if(result.containsId(msgId)){
							ArrayList<KTRewardItem> rewardList = new ArrayList<KTRewardItem>();
							int size;
							if(result!=null){
								size = result.getModels().size();
								for(int i=0;i<size; i++){
									// Every model is cast to KTRewardItem, so the response must
									// hold only reward items.
									KTRewardItem reward = (KTRewardItem) result.getModels().get(i);
									rewardList.add(reward);
								}
							}
							CoreManager.getInstance().addRewards(rewardList);
							
							Context context = AppContext.getContext();
							if(showDialog){
								DialogHelper.showAlert(context, null, context.getString(R.string.reward_claimed), R.string.dialog_positive, R.string.dialog_negative, null, false);
							}
							
						}else{
							claimSuccess = false;
						}
					}else{
						ErrorHandler.handleError(failureObj);
					}
					
					if(listener != null){					
						listener.onNetRequestComplete(request, claimSuccess, successObj, failureObj);
					}
				}
			});
		}
	}
}
