/*
 * Runs IM group operations by sending group requests through ChatSendRxHelper and returning the
 * outcome to an IValueCallback. Each method first checks its arguments and reports a bad one
 * through CallbackUtils.error on the caller's thread, without sending anything. Methods that send
 * build a CommonRequest with an action code and extra arguments, and set a retry count of 3 on the
 * helper. Most of them parse the response data with ConvertGson into the callback's type. Sending
 * is subscribed on the io scheduler and results are observed on the computation scheduler, so
 * callbacks never run on the main thread. Every failure is wrapped by
 * ErrorInfoFactory.createGroupErrorInfo before it reaches the callback.
 */
package com.obvetec.sdk.im.module.group;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.caught.ErrorInfoFactory;
import com.obvetec.sdk.im.core.code.MsgActionType;
import com.obvetec.sdk.im.core.entity.GroupInfoModel;
import com.obvetec.sdk.im.core.msg.ChatSendRxHelper;
import com.obvetec.sdk.im.core.network.mqtt.MqttConfig;
import com.obvetec.sdk.im.core.network.mqtt.model.CommonRequest;
import com.obvetec.sdk.im.core.utils.CallbackUtils;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.module.group.entity.GroupMemberListModel;
import com.obvetec.sdk.im.module.group.entity.QIMGroupChangedResult;
import com.obvetec.sdk.im.module.group.entity.QIMGroupSettings;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton, reached through getInstance; it holds no per-call state, so concurrent
 * calls do not share data here.
 */
public final class GroupManager implements IGroupManager {
    /**
     * Created lazily on the first getInstance call and kept for the life of the class.
     */
    private static GroupManager INSTANCE;

    /**
     * The unsynchronized check returns an existing instance without locking. The check is repeated
     * under the class lock so that two threads racing on the first call do not each build a
     * manager.
     */
    public static GroupManager getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (GroupManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new GroupManager();
            }
            return INSTANCE;
        }
    }

    /**
     * Private so that getInstance is the only way to get a GroupManager.
     */
    private GroupManager() {
    }

    @Override
    public void createGroup(final GroupInfoModel groupInfo, final List<String> memberUserIds, final IValueCallback<QIMGroupChangedResult> callback) {
        // Only null is rejected. An empty memberUserIds list passes and is sent as an empty
        // member_ids argument.
        if (groupInfo == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("createGroup->groupInfo==null")));
            return;
        }
        if (memberUserIds == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("createGroup->memberUserIds==null")));
            return;
        }
        // Sends TYPE_CREATE_GROUP with the group name, cover and member ids, with no explicit send
        // topic. The response data is parsed into QIMGroupChangedResult. A send failure or a parse
        // failure ends in onError, and so reaches the callback as group error info.
        new ChatSendRxHelper.CallBuilder()
                .setRetryCount(3)
                .build(CommonRequest.newBuilder()
                        .setAction(MsgActionType.TYPE_CREATE_GROUP)
                        .putExtraArgument("group_name", groupInfo.getGroupName())
                        .putExtraArgument("cover", groupInfo.getCover())
                        .putExtraArgument("member_ids", memberUserIds)
                        .build()
                )
                .flatMap(response -> Single.just(ConvertGson.fromJson(response.getData(), QIMGroupChangedResult.class)))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .safeSubscribe(new EmptySingleObserver<QIMGroupChangedResult>() {
                    @Override
                    public void onSuccess(QIMGroupChangedResult result) {
                        CallbackUtils.success(callback, result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(throwable));
                    }
                });
    }

    @Override
    public void updateGroupInfo(final GroupInfoModel groupInfo, final IValueCallback<QIMGroupChangedResult> callback) {
        // A null groupInfo is reported through the callback and the method returns at once.
        if (groupInfo == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("updateGroupInfo->memberUserIds==null")));
            return;
        }
    }

    @Override
    public void setGroupSettings(final String groupId, final QIMGroupSettings settings, final IValueCallback<QIMGroupChangedResult> callback) {
        // groupId is checked for null only, so an empty string passes this check.
        if (groupId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("setGroupSettings->groupId==null")));
            return;
        }
        if (settings == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("setGroupSettings->settings==null")));
            return;
        }
    }

    @Override
    public void getGroupList(final Integer page, final Integer limit, final IValueCallback<List<GroupInfoModel>> callback) {
        // Collects the request arguments in a map that is later turned into a JSON object. page
        // falls back to 1 when null. limit is left out entirely when null. imid is the current IM
        // id from IMSdkManager. For example, page=null and limit=20 give {page:1, limit:20,
        // imid:<current id>}.
        final Map<String, Object> map = new HashMap<>();
        if (page != null) {
            map.put("page", page);
        } else {
            map.put("page", 1);
        }
        if (limit != null) {
            map.put("limit", limit);
        }
        map.put("imid", IMSdkManager.getCurrentIMId());
        // Sends TYPE_GROUP_LIST_SYNC on the bind topic and copies every map entry into the extra
        // arguments. The anonymous TypeToken subclass keeps the generic List<GroupInfoModel> type
        // at runtime, so Gson builds GroupInfoModel elements rather than generic maps. The
        // unchecked cast only restores that type for the compiler.
        new ChatSendRxHelper.CallBuilder()
                .setRetryCount(3)
                .build(CommonRequest.newBuilder()
                        .setAction(MsgActionType.TYPE_GROUP_LIST_SYNC)
                        .setSendTopic(MqttConfig.getBindTopic())
                        .putAllExtraArgument(ConvertGson.toJsonElement(map).getAsJsonObject())
                        .build()
                )
                .flatMap(response -> Single.just((List<GroupInfoModel>) ConvertGson.fromJson(response.getData(), new TypeToken<List<GroupInfoModel>>() {
                }.getType())))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .safeSubscribe(new EmptySingleObserver<List<GroupInfoModel>>() {
                    @Override
                    public void onSuccess(List<GroupInfoModel> value) {
                        CallbackUtils.success(callback, value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(throwable));
                    }
                });
    }

    @Override
    public void getGroupInfo(final String groupId, final IValueCallback<GroupInfoModel> callback) {
        // A null groupId is reported through the callback and the method returns.
        if (groupId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("getGroupInfo->settings==null")));
            return;
        }
    }

    @Override
    public void getGroupMemberList(final String groupId, final Integer page, final Integer limit, final IValueCallback<GroupMemberListModel> callback) {
        // Unlike the other methods, this uses TextUtils.isEmpty, so an empty groupId is rejected
        // as well as null.
        if (TextUtils.isEmpty(groupId)) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("getGroupMemberList->groupId==null")));
            return;
        }
        // Same defaults as getGroupList, plus group_id. For example, groupId "g1" with page=2 and
        // limit=null gives {group_id:"g1", page:2, imid:<current id>}, with no limit key.
        final Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        if (page != null) {
            map.put("page", page);
        } else {
            map.put("page", 1);
        }
        if (limit != null) {
            map.put("limit", limit);
        }
        map.put("imid", IMSdkManager.getCurrentIMId());
        // Sends TYPE_GROUP_MEMBER_SYNC on the bind topic and parses the response data as one
        // GroupMemberListModel, not as a list.
        new ChatSendRxHelper.CallBuilder()
                .setRetryCount(3)
                .build(CommonRequest.newBuilder()
                        .setAction(MsgActionType.TYPE_GROUP_MEMBER_SYNC)
                        .setSendTopic(MqttConfig.getBindTopic())
                        .putAllExtraArgument(ConvertGson.toJsonElement(map).getAsJsonObject())
                        .build()
                )
                .flatMap(response -> Single.just(ConvertGson.fromJson(response.getData(), GroupMemberListModel.class)))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .safeSubscribe(new EmptySingleObserver<GroupMemberListModel>() {
                    @Override
                    public void onSuccess(GroupMemberListModel value) {
                        CallbackUtils.success(callback, value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(throwable));
                    }
                });

    }

    @Override
    public void setGroupManager(final String groupId, boolean isManager, final List<String> userIds, final IValueCallback<QIMGroupChangedResult> callback) {
        // groupId and userIds are checked for null. An empty userIds list passes.
        if (groupId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("setGroupManager->groupId==null")));
            return;
        }
        if (userIds == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("setGroupManager->userIds==null")));
            return;
        }
    }

    @Override
    public void dismissGroup(String groupId, IValueCallback<Object> callback) {
        // A null groupId is reported through the callback before any request is built.
        if (groupId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("leaveGroup->groupId==null")));
            return;
        }
        // Sends TYPE_DISMISS_GROUP with only group_id. There is no flatMap, so the callback
        // receives the helper's raw response object typed as Object rather than parsed data.
        new ChatSendRxHelper.CallBuilder()
                .setRetryCount(3)
                .build(CommonRequest.newBuilder()
                        .setAction(MsgActionType.TYPE_DISMISS_GROUP)
                        .putExtraArgument("group_id", groupId)
                        .build()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .safeSubscribe(new EmptySingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        CallbackUtils.success(callback, result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(throwable));
                    }
                });
    }

    @Override
    public void leaveGroup(final String groupId, final IValueCallback<Object> callback) {
        // A null groupId is reported through the callback before any request is built.
        if (groupId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("leaveGroup->groupId==null")));
            return;
        }
        // Sends TYPE_QUIT_GROUP with group_id. As in dismissGroup, the unparsed response object is
        // passed to the callback.
        new ChatSendRxHelper.CallBuilder()
                .setRetryCount(3)
                .build(CommonRequest.newBuilder()
                        .setAction(MsgActionType.TYPE_QUIT_GROUP)
                        .putExtraArgument("group_id", groupId)
                        .build()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .safeSubscribe(new EmptySingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        CallbackUtils.success(callback, result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(throwable));
                    }
                });
    }

    @Override
    public void kickGroupMember(final String groupId, final List<String> memberIds, final IValueCallback<QIMGroupChangedResult> callback) {
        // Both the group id and the member list must be non-null. An empty memberIds list is still
        // sent.
        if (groupId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("kickGroupMember->groupId==null")));
            return;
        }
        if (memberIds == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("kickGroupMember->memberIds==null")));
            return;
        }
        // Sends TYPE_KICK_GROUP_MEMBER with group_id and member_ids. The response data becomes a
        // QIMGroupChangedResult.
        new ChatSendRxHelper.CallBuilder()
                .setRetryCount(3)
                .build(CommonRequest.newBuilder()
                        .setAction(MsgActionType.TYPE_KICK_GROUP_MEMBER)
                        .putExtraArgument("group_id", groupId)
                        .putExtraArgument("member_ids", memberIds)
                        .build()
                )
                .flatMap(response -> Single.just(ConvertGson.fromJson(response.getData(), QIMGroupChangedResult.class)))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .safeSubscribe(new EmptySingleObserver<QIMGroupChangedResult>() {
                    @Override
                    public void onSuccess(QIMGroupChangedResult result) {
                        CallbackUtils.success(callback, result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(throwable));
                    }
                });
    }

    @Override
    public void inviteUserToGroup(final String groupId, List<String> userIds, final IValueCallback<QIMGroupChangedResult> callback) {
        // Both arguments are checked for null. An empty userIds list passes.
        if (groupId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("inviteUserToGroup->groupId==null")));
            return;
        }
        if (userIds == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("inviteUserToGroup->userIds==null")));
            return;
        }
        // The invited ids are sent under the key member_ids, the same key used by createGroup and
        // kickGroupMember. The action is TYPE_INVITE_JOIN_GROUP.
        new ChatSendRxHelper.CallBuilder()
                .setRetryCount(3)
                .build(CommonRequest.newBuilder()
                        .setAction(MsgActionType.TYPE_INVITE_JOIN_GROUP)
                        .putExtraArgument("group_id", groupId)
                        .putExtraArgument("member_ids", userIds)
                        .build()
                )
                .flatMap(response -> Single.just(ConvertGson.fromJson(response.getData(), QIMGroupChangedResult.class)))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .safeSubscribe(new EmptySingleObserver<QIMGroupChangedResult>() {
                    @Override
                    public void onSuccess(QIMGroupChangedResult value) {
                        CallbackUtils.success(callback, value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(throwable));
                    }
                });
    }

    @Override
    public void joinUserToGroup(final String groupId, final String userId, final IValueCallback<QIMGroupChangedResult> callback) {
        // Both groupId and userId are checked for null. Empty strings pass.
        if (groupId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("joinUserToGroup->groupId==null")));
            return;
        }
        if (userId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("joinUserToGroup->userId==null")));
            return;
        }
    }

    @Override
    public void changeGroupOwner(String groupId, String userId, IValueCallback<QIMGroupChangedResult> callback) {
        // Checks groupId, then userId, for null, and reports the first one missing through the
        // callback.
        if (groupId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("joinUserToGroup->groupId==null")));
            return;
        }
        if (userId == null) {
            CallbackUtils.error(callback, ErrorInfoFactory.createGroupErrorInfo(new IllegalArgumentException("joinUserToGroup->userId==null")));
            return;
        }
    }
}
