/*
 * Contract for a preview fragment to return its IMediaInfo.
 */
package com.obvetec.sdk.im.module.chat.ui.media.fragment;

import com.obvetec.sdk.im.module.chat.ui.media.entity.IMediaInfo;

public interface IMediaPreviewFragment {

    IMediaInfo getMediaInfo();
}
