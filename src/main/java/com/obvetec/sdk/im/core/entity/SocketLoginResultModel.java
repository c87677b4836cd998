package com.obvetec.sdk.im.core.entity;

/**
 * Result of a socket login, handed to ISocketListener.onConnected. The MQTT login carries no
 * payload of its own, so the socket service reports null and this type has no fields.
 */
public class SocketLoginResultModel {
}
