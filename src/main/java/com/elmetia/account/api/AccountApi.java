/*
 * Wraps each account, profile, login and registration endpoint in a static method. Each method
 * builds one KTNetRequest against a path resolved by ApiUrls.buildUrl, attaches its arguments as
 * named parameters, names the model the reply is parsed into, and passes the request to
 * NetRequests.sendRequest. The class holds no state; every method returns the int that sendRequest
 * gives back, and outcomes arrive only through the supplied KTNetRequestListener. Every password
 * argument is run through PasswordEncoder.encode before it is added. Only resetPassword,
 * modifyNickname and modifyProfile pass true as the second argument of createRequest; all others
 * pass false.
 */
package com.elmetia.account.api;

import android.text.TextUtils;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.util.PasswordEncoder;
import com.elmetia.core.ApiUrls;
import com.elmetia.model.EmailResult;
import com.elmetia.model.BaseResult;
import com.elmetia.model.GamePagination;
import com.elmetia.model.PlatformLoginInfo;
import com.elmetia.model.PrivacyPolicyModel;
import com.elmetia.model.Topic;
import com.elmetia.model.UserModel;
import com.elmetia.network.requests.NetRequests;

import java.util.ArrayList;

public class AccountApi {

    /**
     * No HTTP method is set here, nor in getLikerList, getFavoriteTopics or getPrivacyPolicy, so
     * these requests keep whatever default KTNetRequest uses; this reply is parsed as a UserModel.
     */
    public static int getUserProfile(String userId, KTNetRequestListener listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/profile"), false, listener);
        request.addParameter("user_id", userId);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    
    /**
     * Posts only the email address; the reply is parsed into EmailResult rather than the
     * BaseResult used by the other status-only calls.
     */
    public static int sendPasswordReset(String email, KTNetRequestListener listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/forgetpwd"), false, listener);
        request.addParameter("email", email);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(EmailResult.class);
        return NetRequests.sendRequest(request);
    }
    /**
     * Page-based listing: current and number are sent as pageindex and pagesize, and time is sent
     * as given. GamePagination reads the list under the "users" key and builds UserModel items.
     */
    public static int getLikerList(String userId, String time, int current, int number, KTNetRequestListener listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/liker/list"), false, listener);
        request.addParameter("user_id", userId);
        request.addParameter("time", time);
        request.addParameter("pageindex", current);
        request.addParameter("pagesize", number);
        request.setSuccessObject(new GamePagination("users", UserModel.class));
        return NetRequests.sendRequest(request);
    }
    
    /**
     * Cursor-based rather than page-based: cursor and count are sent as they are, and the list is
     * read from the "topics" key as Topic items.
     */
    public static int getFavoriteTopics(String user_id, int cursor, int count, KTNetRequestListener listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/topicfavorite/list"), false, listener);
        request.addParameter("user_id", user_id);
        request.addParameter("cursor", cursor);
        request.addParameter("count", count);
        request.setSuccessObject(new GamePagination("topics", Topic.class));
        return NetRequests.sendRequest(request);
    }
    
    /**
     * Sends no parameters at all; the whole reply is parsed as a PrivacyPolicyModel.
     */
    public static int getPrivacyPolicy(KTNetRequestListener listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/privacypolicy"), false, listener);
        request.setSuccessClass(PrivacyPolicyModel.class);
        return NetRequests.sendRequest(request);
    }
    
    
    /**
     * Both the old and the new password are encoded before sending, and the reply is only a
     * BaseResult status.
     */
    public static int resetPassword(String oldpassword, String newpassword, KTNetRequestListener listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/resetpwd"), true, listener);
        request.addParameter("password", PasswordEncoder.encode(oldpassword));
        request.addParameter("newpassword", PasswordEncoder.encode(newpassword));
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(BaseResult.class);
        return NetRequests.sendRequest(request);
    }
    /**
     * Reads only the nickname field of the model and ignores every other field; the path lies
     * under game/ rather than user/account/.
     */
    public static int modifyNickname(UserModel p_usermodel, KTNetRequestListener p_listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("game/user/modify_profile"), true, p_listener);
        request.addParameter("nickname", p_usermodel.nickname);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    /**
     * Sends city, email, gender and nickname from the model, with the nickname under the name
     * platform_nickname, plus the avatar bytes as a file part, all in one POST.
     */
    public static int modifyProfile(UserModel p_usermodel, String passWord, byte[] p_bytes, KTNetRequestListener p_listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/modifyprofile"), true, p_listener);
        request.addParameter("city", p_usermodel.city);
        request.addParameter("email", p_usermodel.email);
        request.addParameter("gender",p_usermodel.gender);
        request.addParameter("platform_nickname", p_usermodel.nickname);
        // A null or empty passWord leaves the password parameter out entirely; any other value,
        // such as "abc", is encoded before it is added.
        if(!TextUtils.isEmpty(passWord)){
            request.addParameter("password",  PasswordEncoder.encode(passWord));
        }
        // p_bytes is attached without any check, so the caller decides what image data goes along.
        request.addFile("headdata", p_bytes);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    /**
     * Registers an account for an SNS identity given by snsUserId and snsType, with nickName sent
     * as its nickname.
     */
    public static int registerBySns(String nickName, String snsUserId, String snsType, KTNetRequestListener p_listener) {
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/register_by_sns"), false, p_listener);
        request.addParameter("nickname", nickName);
        request.addParameter("sns_user_id", snsUserId);
        request.addParameter("snstype", snsType);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    /**
     * Logs in with only the game-side user id, sent as login_user_id; no password is attached.
     */
    public static int loginByGame(String gameUserID, KTNetRequestListener p_listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/login_by_game"), false, p_listener);
        request.addParameter("login_user_id", gameUserID);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    /**
     * The nickname goes out under the parameter name username and the password is encoded, exactly
     * as in loginByNickname; only the path differs.
     */
    public static int registerByNickname(String nickName, String passWord, KTNetRequestListener p_listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/register_by_nickname"), false, p_listener);
        request.addParameter("password", PasswordEncoder.encode(passWord));
        request.addParameter("username", nickName);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    /**
     * Parameters match registerByNickname one for one, so the path alone selects login instead of
     * registration.
     */
    public static int loginByNickname(String nickName, String passWord, KTNetRequestListener p_listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/login_by_nickname"), false, p_listener);
        request.addParameter("password", PasswordEncoder.encode(passWord));
        request.addParameter("username", nickName);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    /**
     * Sends the same two SNS parameters as loginOrRegisterBySns; only the path differs.
     */
    public static int loginBySns(String snsType, String snsUserId, KTNetRequestListener p_listener) {
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/login_by_sns"), false, p_listener);
        request.addParameter("snstype", snsType);
        request.addParameter("sns_user_id", snsUserId);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    /**
     * The reply is parsed as a UserModel, the same as for loginBySns and registerBySns.
     */
    public static int loginOrRegisterBySns(String snsType, String snsUserId, KTNetRequestListener p_listener) {
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/login_register_by_sns"), false, p_listener);
        request.addParameter("snstype", snsType);
        request.addParameter("sns_user_id", snsUserId);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);        
    }

    /**
     * actionType is sent as the integer parameter action, and the phone number is split into
     * region code and number; the reply is only a BaseResult status.
     */
    public static int sendSmsVerifyCode(String phoneRegionCode, String phoneNumber, int actionType, KTNetRequestListener listener) {
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("service/sms/verifycode"), false, listener);
        request.addParameter("phone_regioncode", phoneRegionCode);
        request.addParameter("phone_number", phoneNumber);
        request.addParameter("action", actionType);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(BaseResult.class);
        return NetRequests.sendRequest(request);
    }

    /**
     * Region code, number and verifyCode are sent unchanged, while the password is encoded.
     */
    public static int registerByPhone(String phoneRegionCode, String phoneNumber, String passWord, String verifyCode, KTNetRequestListener listener) {
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/register_by_phone"), false, listener);
        request.addParameter("phone_regioncode", phoneRegionCode);
        request.addParameter("phone_number", phoneNumber);
        request.addParameter("password", PasswordEncoder.encode(passWord));
        request.addParameter("verifycode", verifyCode);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }

    /**
     * Unlike the other phone calls, no verification code is sent; the encoded password goes with
     * the region code and number.
     */
    public static int loginByPhone(String phoneRegionCode, String phoneNumber, String passWord, KTNetRequestListener listener) {
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/login_by_phone"), false, listener);
        request.addParameter("phone_regioncode", phoneRegionCode);
        request.addParameter("phone_number", phoneNumber);
        request.addParameter("password", PasswordEncoder.encode(passWord));
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    
    /**
     * Carries the same four parameters as registerByPhone, encoded password included, and parses a
     * UserModel.
     */
    public static int bindPhone(String phoneRegionCode, String phoneNumber,String password,String verifyCode, KTNetRequestListener listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/bind_phone"),false, listener);
        request.addParameter("phone_regioncode", phoneRegionCode);
        request.addParameter("phone_number", phoneNumber);
        request.addParameter("password", PasswordEncoder.encode(password));
        request.addParameter("verifycode", verifyCode);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    
    /**
     * No old password is sent; the encoded new password goes under newpassword with the phone
     * number and verifyCode, and the reply is a BaseResult.
     */
    public static int resetPasswordBySms(String phoneRegionCode, String phoneNumber,String newPassword,String verifyCode, KTNetRequestListener listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/resetpwd_by_sms_verifycode"),false, listener);
        request.addParameter("phone_regioncode", phoneRegionCode);
        request.addParameter("phone_number", phoneNumber);
        request.addParameter("newpassword", PasswordEncoder.encode(newPassword));
        request.addParameter("verifycode", verifyCode);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(BaseResult.class);
        return NetRequests.sendRequest(request);
    }
    
    
    /**
     * Posts the platform login code and parses a PlatformLoginInfo; confirmPlatformLogin sends the
     * same code parameter again with a token and an index.
     */
    public static int queryPlatformLogin(String platformLoginCode, KTNetRequestListener listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/login_by_platform_game_query"),false, listener);
        request.addParameter("platform_login_code", platformLoginCode);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(PlatformLoginInfo.class);
        return NetRequests.sendRequest(request);
    }
    
    /**
     * select_token and select_index are sent exactly as given; the reply is parsed as a UserModel.
     */
    public static int confirmPlatformLogin(String platformLoginCode, String select_token, int select_index, KTNetRequestListener listener){
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/account/login_by_platform_game_access"), false, listener);
        request.addParameter("platform_login_code", platformLoginCode);
        request.addParameter("select_token", select_token);
        request.addParameter("select_index", select_index);
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessClass(UserModel.class);
        return NetRequests.sendRequest(request);
    }
    
    /**
     * Joins the ids into one comma-separated string sent as the single ids parameter, and reads
     * the UserModel list from the "users" key of a GamePagination.
     */
    public static int getUsersByIds(ArrayList<String> ids, KTNetRequestListener p_listener) {
         KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("user/profile/by_ids"), false, p_listener);
        // A null list skips the loop and leaves the buffer empty, so ids is then sent as an empty
        // string; an empty list does the same.
        StringBuffer idsStringBuffer = new StringBuffer();
        if (ids != null) {
            int index = 0;
            int maxIndex = ids.size();
            for (String id : ids) {
                idsStringBuffer.append(id);
                // A comma follows every element except the last, counted by index against size.
                // For example ["7","9","12"] gives "7,9,12" with no trailing comma, and duplicates
                // are kept as they are.
                if (index < maxIndex - 1) {
                    idsStringBuffer.append(',');
                }
                index++;
            }
        }
        request.addParameter("ids", idsStringBuffer.toString());
        request.setHttpMethod(KTNetRequest.POST);
        request.setSuccessObject(new GamePagination("users", UserModel.class));
        return NetRequests.sendRequest(request);
    }
}
