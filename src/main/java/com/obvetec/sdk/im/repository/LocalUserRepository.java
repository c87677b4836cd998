/*
 * Keeps the logged-in user's tokens, profile and MQTT info in MMKV storage, and also holds the
 * profile in memory and in a LiveData. Subclasses fix the concrete user model as the generic
 * argument, which the constructor reads by reflection so that loadUserInfo can deserialize stored
 * JSON into that type. saveLoinInfo writes the tokens, user and MQTT info together, loadUserInfo
 * restores the in-memory user from storage, and clearData removes all four stored keys.
 */
package com.obvetec.sdk.im.repository;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvetec.sdk.base.common.BaseConstant;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.repository.model.IAuthRefreshModel;
import com.obvetec.sdk.im.repository.model.ILoginModel;
import com.obvetec.sdk.im.repository.model.MqttInfo;
import com.obvetec.sdk.im.repository.model.UserModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class LocalUserRepository<T extends UserModel> {

    protected T mUserModel;
    protected Type mModelType;
    private MutableLiveData<T> _userModelMutableLiveData = new MutableLiveData<T>();
    private LiveData<T> mUserModelLiveData = _userModelMutableLiveData;

    /**
     * This works only for a direct subclass that names a concrete type argument, such as extends
     * LocalUserRepository<SomeModel>; otherwise the cast to ParameterizedType throws.
     */
    protected LocalUserRepository() {
        //通过子类声明的泛型父类取得实际的用户模型类型
        Type type = getClass().getGenericSuperclass();
        Type[] types = ((ParameterizedType) type).getActualTypeArguments(); //获取实体类
        if (types != null && types.length > 0) {
            mModelType = types[0];
        }
    }

    /**
     * Returns an empty string when no token is stored.
     */
    public String getToken() {
        return MMKVUtils.instance().getString(BaseConstant.SP_ACCESS_TOKEN, "");
    }

    public String getRefreshToken() {
        return MMKVUtils.instance().getString(BaseConstant.SP_REFRESH_TOKEN, "");
    }

    /**
     * The profile getters return an empty string while no user model is loaded; they never read
     * storage themselves.
     */
    public String getNickName() {
        return mUserModel == null ? "" : mUserModel.getNickname();
    }

    public String getAccount() {
        return mUserModel == null ? "" : mUserModel.getAccount();
    }

    public String getAvatar() {
        return mUserModel == null ? "" : mUserModel.getAvatar();
    }

    public String getPhoneNumber() {
        return mUserModel == null ? "" : mUserModel.getMobile();
    }

    public String getImId() {
        return mUserModel == null ? "" : mUserModel.getImid();
    }


    public void saveLoinInfo(ILoginModel model) {
        MMKVUtils.instance().putStringValue(BaseConstant.SP_ACCESS_TOKEN, model.getAccessToken());
        MMKVUtils.instance().putStringValue(BaseConstant.SP_REFRESH_TOKEN, model.getRefreshToken());
        // This is an unchecked cast, so the login model's user info must be of the subclass's
        // model type.
        saveUser((T) model.getUserInfo());
        saveMqttInfo(model.getMqttInfo());
    }

    public void updateToken(IAuthRefreshModel model) {
        MMKVUtils.instance().putStringValue(BaseConstant.SP_ACCESS_TOKEN, model.getAccessToken());
        MMKVUtils.instance().putStringValue(BaseConstant.SP_REFRESH_TOKEN, model.getRefreshToken());
    }

    public void saveUser(T user) {
        mUserModel = user;
        MMKVUtils.instance().putStringValue(BaseConstant.SP_USER_INFO, ConvertGson.toJson(user));
        // mUserModel is set right away, but postValue reaches observers later on the main thread,
        // possibly after this method returns.
        this._userModelMutableLiveData.postValue(user);
    }

    public void saveMqttInfo(MqttInfo mqttInfo) {
        MMKVUtils.instance().putStringValue(BaseConstant.SP_MQTT_INFO, ConvertGson.toJson(mqttInfo));
    }

    public T getUserInfo() {
        return mUserModel;
    }

    /**
     * Returns null and keeps the current in-memory model when nothing is stored.
     */
    public T loadUserInfo() {
        String userInfoJson = MMKVUtils.instance().getString(BaseConstant.SP_USER_INFO, "");
        if (!TextUtils.isEmpty(userInfoJson)) {
            //泛型擦除，按构造时取得的实际类型反序列化
            mUserModel = (T) ConvertGson.fromJson(userInfoJson, mModelType);
            this._userModelMutableLiveData.postValue(mUserModel);
            return mUserModel;
        }
        return null;
    }

    public MqttInfo getMqttInfo() {
        String mqttInfoStr = MMKVUtils.instance().getString(BaseConstant.SP_MQTT_INFO, "");
        if (!TextUtils.isEmpty(mqttInfoStr)) {
            return ConvertGson.fromJson(mqttInfoStr, MqttInfo.class);
        }
        return null;
    }


    public LiveData<T> getUserModelLiveData() {
        return mUserModelLiveData;
    }

    /**
     * Clears storage only; mUserModel and the LiveData keep the old user until they are replaced.
     */
    public static void clearData() {
        MMKVUtils.instance().removeValue(BaseConstant.SP_ACCESS_TOKEN);
        MMKVUtils.instance().removeValue(BaseConstant.SP_REFRESH_TOKEN);
        MMKVUtils.instance().removeValue(BaseConstant.SP_USER_INFO);
        MMKVUtils.instance().removeValue(BaseConstant.SP_MQTT_INFO);
    }


    private static LocalUserRepository mLocalUserRepository;
}
