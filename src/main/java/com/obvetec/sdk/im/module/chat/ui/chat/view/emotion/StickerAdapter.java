/*
 * Abstract data source for sticker groups and their children. After it is passed to
 * EmotionPanelView.setStickerAdapter, notifySetChanged rebuilds that panel's sticker tabs and
 * pages; before that it does nothing.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.emotion;

public abstract class StickerAdapter<Group extends StickerGroupModel<Child>, Child extends StickerChildModel> {
    private EmotionPanelView mView;

    void setView(EmotionPanelView view) {
        this.mView = view;
    }

    public void notifySetChanged() {
        if (mView == null) {
            return;
        }
        mView.notifyDataSetChanged();
    }

    public abstract Group getGroup(int groupPos);

    public abstract int getChildSize(int groupPos);

    public abstract Child getChild(int groupPos, int childPos);

    public abstract int getGroupSize();

}
