/*
 * Turns a failure Throwable into an ErrorInfo whose code comes from one area's error table: group,
 * user, connection, message or client. Each method first fills a Builder with that area's general
 * failure code, the internal-error string resource and the Throwable as cause. It then overwrites
 * the code and message for the cases it recognizes and builds once at the end. SocketException
 * cases are chosen by code(). For a server failure response, the remote code and server text are
 * copied in, and the remote code selects the local one. Any case that matches nothing keeps the
 * starting defaults.
 */
package com.obvetec.sdk.im.core.caught;

import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.SocketCode;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ClientError;
import com.obvetec.sdk.im.core.code.ConnectError;
import com.obvetec.sdk.im.core.code.GroupError;
import com.obvetec.sdk.im.core.code.MessageError;
import com.obvetec.sdk.im.core.code.RemoteCode;
import com.obvetec.sdk.im.core.code.UserError;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;

public class ErrorInfoFactory {

    /**
     * 创建对应的错误信息
     */
    public static ErrorInfo createGroupErrorInfo(Throwable t) {
        // The defaults stay in place for any Throwable that is not one of the three types tested
        // below, for example a NullPointerException.
        ErrorInfo.Builder builder = ErrorInfo.newBuilder()
                .setCode(GroupError.CODE_ERROR_FAILURE)
                .setMessage(RealIMClient.getString(R.string.qim_sdk_internal))
                .setCause(t);
        if (t instanceof SocketException) {
            SocketException e = (SocketException) t;
            switch (e.code()) {
                // Timeout and cancel each get their own group code, but only timeout also switches
                // to the timeout string resource.
                case SocketCode.ERROR_REQUEST_TIME_OUT: {
                    builder.setCode(GroupError.CODE_ERROR_TIME_OUT).setMessage(RealIMClient.getString(R.string.qim_sdk_request_time_out));
                    break;
                }
                case SocketCode.ERROR_REQUEST_CANCEL: {
                    builder.setCode(GroupError.CODE_ERROR_CANCEL).setMessage(RealIMClient.getString(R.string.qim_sdk_internal));
                    break;
                }
                // This branch reads e.response(), so it needs a SocketException that carries a
                // response, such as one made by SocketException.valueOf(SocketResponse). The
                // server's text replaces the localized message.
                case SocketCode.ERROR_RESPONSE_FAIL_MESSAGE: {
                    SocketResponse response = e.response();
                    builder
                            .setRemoteCode(response.getCode())
                            .setMessage(response.getMsg())
                            .setRemoteMessage(response.getMsg());
                    // Example: a response whose code equals RemoteCode.CODE_GROUP_MEMBER yields
                    // GroupError.CODE_ERROR_GROUP_MEMBER. remoteCode is set to that same code, and
                    // both messages are set to response.getMsg().
                    switch (response.getCode()) {
                        case RemoteCode.CODE_BAD_REQUEST: {
                            builder.setCode(GroupError.CODE_ERROR_ARGUMENT);
                            break;
                        }
                        case RemoteCode.CODE_SERVICE_UNAVAILABLE: {
                            builder.setCode(GroupError.CODE_ERROR_SERVICE_UNAVAILABLE);
                            break;
                        }
                        case RemoteCode.CODE_GROUP_MEMBER: {
                            builder.setCode(GroupError.CODE_ERROR_GROUP_MEMBER);

                            break;
                        }
                        default: {
                            builder.setCode(GroupError.CODE_ERROR_FAILURE);
                            break;
                        }
                    }
                    break;
                }
                // Other socket codes restate the starting failure code and internal message.
                default: {
                    builder
                            .setCode(GroupError.CODE_ERROR_FAILURE)
                            .setMessage(RealIMClient.getString(R.string.qim_sdk_internal));
                }

            }
        } else if (t instanceof RemoteDataParseException) {
            // A RemoteDataParseException gets the remote-data code and keeps the internal message.
            builder
                    .setCode(GroupError.CODE_ERROR_REMOTE_DATA)
                    .setMessage(RealIMClient.getString(R.string.qim_sdk_internal))
                    .build();
        } else if (t instanceof IllegalArgumentException) {
            // Argument errors switch to the argument string resource instead of the internal one.
            builder
                    .setCode(GroupError.CODE_ERROR_ARGUMENT)
                    .setMessage(RealIMClient.getString(R.string.qim_sdk_argument));
        }
        return builder.build();
    }

    /**
     * 创建对应的错误信息
     */
    public static ErrorInfo createUserErrorInfo(Throwable t) {
        // Uses the same mapping as createGroupErrorInfo but with UserError codes and no
        // group-member case. A server CODE_GROUP_MEMBER response falls to the default and gives
        // UserError.CODE_ERROR_FAILURE.
        ErrorInfo.Builder builder = ErrorInfo.newBuilder()
                .setCode(UserError.CODE_ERROR_FAILURE)
                .setMessage(RealIMClient.getString(R.string.qim_sdk_internal))
                .setCause(t);
        if (t instanceof SocketException) {
            SocketException e = (SocketException) t;
            switch (e.code()) {
                // Timeout uses the timeout string; cancel gets its own code but keeps the internal
                // string.
                case SocketCode.ERROR_REQUEST_TIME_OUT: {
                    builder.setCode(UserError.CODE_ERROR_TIME_OUT).setMessage(RealIMClient.getString(R.string.qim_sdk_request_time_out));
                    break;
                }
                case SocketCode.ERROR_REQUEST_CANCEL: {
                    builder.setCode(UserError.CODE_ERROR_CANCEL).setMessage(RealIMClient.getString(R.string.qim_sdk_internal));
                    break;
                }
                // Example: a response with RemoteCode.CODE_SERVICE_UNAVAILABLE gives
                // UserError.CODE_ERROR_SERVICE_UNAVAILABLE. remoteCode equals that remote code,
                // and the server's text becomes both message and remote message.
                case SocketCode.ERROR_RESPONSE_FAIL_MESSAGE: {
                    SocketResponse response = e.response();
                    builder
                            .setRemoteCode(response.getCode())
                            .setMessage(response.getMsg())
                            .setRemoteMessage(response.getMsg());
                    switch (response.getCode()) {

                        case RemoteCode.CODE_BAD_REQUEST: {
                            builder.setCode(UserError.CODE_ERROR_ARGUMENT);
                            break;
                        }

                        case RemoteCode.CODE_SERVICE_UNAVAILABLE: {
                            builder.setCode(UserError.CODE_ERROR_SERVICE_UNAVAILABLE);

                            break;
                        }
                        default: {
                            builder.setCode(UserError.CODE_ERROR_FAILURE);
                            break;
                        }
                    }
                    break;
                }
                default: {
                    builder
                            .setCode(UserError.CODE_ERROR_FAILURE)
                            .setMessage(RealIMClient.getString(R.string.qim_sdk_internal));
                }

            }
        } else if (t instanceof RemoteDataParseException) {
            // A parse failure of server data gets UserError.CODE_ERROR_REMOTE_DATA with the
            // internal string.
            builder
                    .setCode(UserError.CODE_ERROR_REMOTE_DATA)
                    .setMessage(RealIMClient.getString(R.string.qim_sdk_internal))
                    .build();
        } else if (t instanceof IllegalArgumentException) {
            builder
                    .setCode(UserError.CODE_ERROR_ARGUMENT)
                    .setMessage(RealIMClient.getString(R.string.qim_sdk_argument));
        }
        return builder.build();
    }

    /**
     * 创建对应的错误信息
     */
    public static ErrorInfo createConnectErrorInfo(SocketException socketException) {
        // Takes only a SocketException, so no type test is needed. Codes other than the three
        // below keep ConnectError.CODE_ERROR_FAILURE and the internal string.
        ErrorInfo.Builder builder = ErrorInfo.newBuilder()
                .setCode(ConnectError.CODE_ERROR_FAILURE)
                .setMessage(RealIMClient.getString(R.string.qim_sdk_internal))
                .setCause(socketException);
        switch (socketException.code()) {
            case SocketCode.ERROR_LOGIN: {
                // These three messages are written inline as fixed Chinese text rather than read
                // through RealIMClient.getString like the rest.
                builder.setCode(ConnectError.CODE_ERROR_LOGIN).setMessage("登录失败");
                break;
            }
            case SocketCode.ERROR_NETWORK_UNAVAILABLE: {
                builder.setCode(ConnectError.CODE_ERROR_NETWORK_UNAVAILABLE).setMessage("网络不可用");
                break;
            }
            case SocketCode.ERROR_CONNECT_TIME_OUT: {
                builder.setCode(ConnectError.CODE_ERROR_CONNECT_TIME_OUT).setMessage("连接超时");
                break;
            }
            default: {

                break;
            }
        }
        return builder.build();
    }

    /**
     * 创建对应的错误信息
     */
    public static ErrorInfo createMessageErrorInfo(Throwable t) {
        // Only server failure responses are refined here. Every other Throwable keeps
        // MessageError.CODE_ERROR_FAILURE and the internal string, including a timeout or cancel
        // SocketException, a RemoteDataParseException and an IllegalArgumentException.
        ErrorInfo.Builder builder = ErrorInfo.newBuilder()
                .setCode(MessageError.CODE_ERROR_FAILURE)
                .setMessage(RealIMClient.getString(R.string.qim_sdk_internal))
                .setCause(t);

        if (t instanceof SocketException) {
            SocketException e = (SocketException) t;
            switch (e.code()) {
                case SocketCode.ERROR_RESPONSE_FAIL_MESSAGE: {
                    SocketResponse response = e.response();
                    builder
                            .setRemoteCode(response.getCode())
                            .setMessage(response.getMsg())
                            .setRemoteMessage(response.getMsg());
                    // Besides the argument and service-unavailable cases, this table adds
                    // blacklist, user-not-found, not-group-member and group-not-found codes. Any
                    // other remote code gives the general failure code.
                    switch (response.getCode()) {
                        case RemoteCode.CODE_BAD_REQUEST: {
                            builder.setCode(MessageError.CODE_ERROR_ARGUMENT);
                            break;
                        }
                        case RemoteCode.CODE_SERVICE_UNAVAILABLE: {
                            builder.setCode(MessageError.CODE_ERROR_SERVICE_UNAVAILABLE);
                            break;
                        }
                        case RemoteCode.CODE_BLACK_LIST: {
                            builder.setCode(MessageError.CODE_ERROR_BLACK_LIST);
                            break;
                        }
                        case RemoteCode.CODE_USER_NOT_FUND: {
                            builder.setCode(MessageError.CODE_ERROR_USER_NOT_FUND);
                            break;
                        }
                        case RemoteCode.CODE_NOT_GROUP_MEMBER: {
                            builder.setCode(MessageError.CODE_ERROR_NOT_MEMBER);
                            break;
                        }
                        case RemoteCode.CODE_GROUP_NOT_FUND: {
                            builder.setCode(MessageError.CODE_ERROR_NOT_GROUP);
                            break;
                        }
                        default: {
                            builder.setCode(MessageError.CODE_ERROR_FAILURE);
                            break;
                        }
                    }
                    break;
                }


                default: {
                    break;
                }

            }
        }

        return builder.build();
    }


    /**
     * Only a cancelled request gets its own code, ClientError.ERROR_REQUEST_CANCEL, and its
     * message stays the internal string. Everything else keeps ClientError.CODE_ERROR_FAILURE.
     */
    public static ErrorInfo createClientError(Throwable t) {
        ErrorInfo.Builder builder = ErrorInfo.newBuilder()
                .setCode(ClientError.CODE_ERROR_FAILURE)
                .setMessage(RealIMClient.getString(R.string.qim_sdk_internal))
                .setCause(t);

        if (t instanceof SocketException) {
            SocketException e = (SocketException) t;
            switch (e.code()) {
                case SocketCode.ERROR_REQUEST_CANCEL: {
                    builder.setCode(ClientError.ERROR_REQUEST_CANCEL);
                    break;
                }
                default: {
                    break;
                }

            }
        }

        return builder.build();
    }
}
