/*
 * Shows a full-screen, swipeable preview of chat images and videos, one fragment per item in a
 * ViewPager. The launch extra open_type picks the mode: below 100, the opened message's media is
 * read from the local database on an io thread, and pages of neighbouring media are then fetched
 * around its seqId, merged, sorted and trimmed to a bounded window; 100 shows media passed in the
 * intent. Each time the pager settles on a new primary fragment, onFinishSelect rewires the
 * buttons and the shared video controller and may start more loading. Recall or delete events from
 * ChatMessageManager can close the screen through a dialog.
 */
package com.obvetec.sdk.im.module.chat.ui.media;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.obvetec.sdk.base.rx.CombineDispose;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.utils.device.QMUIDeviceHelper;
import com.obvetec.sdk.base.widget.ButtonImageView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.dao.ChatMessageV2Dao;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MediaInfoPo;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.ui.Redirects;
import com.obvetec.sdk.im.module.chat.ui.media.adapter.OpenFragmentStatePagerAdapter;
import com.obvetec.sdk.im.module.chat.ui.media.entity.IMediaInfo;
import com.obvetec.sdk.im.module.chat.ui.media.fragment.IMediaPreviewFragment;
import com.obvetec.sdk.im.module.chat.ui.media.fragment.MediaPreviewImageV2Fragment;
import com.obvetec.sdk.im.module.chat.ui.media.fragment.MediaPreviewPlayFragment;
import com.obvetec.sdk.im.module.chat.ui.media.media.AndroidMediaController;
import com.obvetec.sdk.im.module.chat.widget.BottomMenuBuilder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class MediaPreviewActivity extends AppCompatActivity {

    public final static String TAG = "MediaPreviewActivity";
    /**
     * Holds each background query's subscription under a name, so onDestroy can cancel them all
     * with disposeAll.
     */
    private CombineDispose combineDispose = new CombineDispose();
    //预览类型

    protected int mOpenType;

    protected ViewPager mViewPager;
    ImageView closeBtnImg;
    TextView fullTvBtn;
    View bottomMenuLayout;
    protected ButtonImageView bivMediaListBtn;
    protected ButtonImageView bivMoreBtn;
    /**
     * One controller view is shared by all video pages; onFinishSelect rebinds it to the selected
     * video fragment's view.
     */
    AndroidMediaController mAndroidMediaController;
    FrameLayout rootContentFramelayout;
    /**
     * Kept so showRecallMsgDialog can refuse to open a second dialog while one is showing.
     */
    CustomerDialog mCustomerDialog;

    //选中的消息ID
    protected String mSelectMediaMsgId;
    //选中的chat_id
    protected String mChatId;
    //选中的chat类型
    protected int mChatType;
    //是否正在往下加载
    protected boolean isDownLoading;
    //是否正在往上加载
    protected boolean isUpLoading;
    //当前选中的item
    protected int currentIndex = -1;

    /**
     * Zero-length array used only as a monitor around the adapter list, the current fragment and
     * the load checks in onFinishSelect, checkLoadMoreData, addMediaInfoList, updateMediaInfo and
     * the single-item setup.
     */
    protected byte[] mLoadDataLock = new byte[0];
    //是否显示更多按钮
    protected boolean isShowMoreButton = true;
    //是否不显示更多按钮
    protected boolean isNotMoreButton;
    //是否可以定位到聊天消息记录
    protected boolean isCanChatPosition;
    //是否可以加载更多
    protected boolean isCanLoadMoreData;
    //是否从聊天记录进入
    protected boolean isFromChatMsg;
    //是否可以保存
    protected boolean isCanSave;

    //每页加载数量
    protected static int PAGE_SIZE = 20;
    //缓存图片最大个数
    protected static int CACHE_PAGE_SIZE = 20;

    /**
     * Set only in favorites mode from extra_mediainfo_list, and used only when no single
     * extra_mediainfo was passed.
     */
    protected List<IMediaInfo> singleMediaInfos;
    /**
     * The item the pager opens on: read from the database by message id in chat mode, or taken
     * from extra_mediainfo in favorites mode. In chat mode its seqId anchors the first loads.
     */
    protected IMediaInfo mPositionMediaInfo;
    /**
     * Assigned only in chat mode, before initLoadData, because every background query goes through
     * it.
     */
    private ChatMessageV2Dao chatMessageDao;
    protected MediaFragmentAdapter mMediaFragmentAdapter;

    /**
     * Backs the pager with its own list of media, giving each position a video or image fragment;
     * addMediaInfoList swaps the whole list reference.
     */
    private class MediaFragmentAdapter extends OpenFragmentStatePagerAdapter<IMediaInfo> {

        private List<IMediaInfo> mMediaInfoList = new ArrayList<>();

        public MediaFragmentAdapter(FragmentManager fm, List<IMediaInfo> mediaInfoList) {
            super(fm);
            // A null or empty argument leaves the list empty; initViewPagerFragment passes null
            // and fills the list afterwards through getMediaInfoList.
            if (mediaInfoList != null && !mediaInfoList.isEmpty()) {
                mMediaInfoList.addAll(mediaInfoList);
            }
        }

        @Override
        public Fragment getItem(int position) {
            IMediaInfo mediaInfo = mMediaInfoList.get(position);
            // Only TYPE_VIDEO yields a play fragment and every other type becomes an image
            // fragment, which is why onFinishSelect and the save code cast non-video pages to
            // MediaPreviewImageV2Fragment.
            return mediaInfo.getMediaType() == IMediaInfo.TYPE_VIDEO ?
                    MediaPreviewPlayFragment.createInstance(mediaInfo) :
                    MediaPreviewImageV2Fragment.createInstance(mediaInfo);
        }

        @Override
        public IMediaInfo getItemData(int position) {
            // Only the upper bound is checked, so a position at or past the end gives null instead
            // of throwing.
            return mMediaInfoList.size() > position ? mMediaInfoList.get(position) : null;
        }

        @Override
        public boolean dataEquals(IMediaInfo data1, IMediaInfo data2) {
            // Two nulls count as equal; otherwise IMediaInfo.equals decides.
            if (data1 == null)
                return data2 == null;
            return data1.equals(data2);
        }

        @Override
        public int getDataPosition(IMediaInfo data1) {
            if (data1 == null)
                return -1;
            // indexOf uses equals, so this returns the first equal entry's index, or -1 when there
            // is none.
            return mMediaInfoList.indexOf(data1);
        }

        @Override
        public int getCount() {
            return mMediaInfoList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // After each pager update pass, the activity reacts to the base adapter's primary
            // fragment; this hook drives button setup and the load-more checks.
            onFinishSelect(getCurrentPrimaryItem());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Video fragments get releaseData called before the base class removes them from the
            // pager.
            if (object instanceof MediaPreviewPlayFragment) {
                ((MediaPreviewPlayFragment) object).releaseData();
            }
            super.destroyItem(container, position, object);
        }

        public List<IMediaInfo> getMediaInfoList() {
            return mMediaInfoList;
        }

        public void setMediaInfoList(List<IMediaInfo> mediaInfoList) {
            // This replaces the reference instead of copying, so a list fetched earlier through
            // getMediaInfoList stops being the adapter's list. Callers must call
            // notifyDataSetChanged themselves.
            this.mMediaInfoList = mediaInfoList;
        }
    }

    /**
     * The page last configured by onFinishSelect. The click and message handlers act on it, and it
     * is null until a page has been selected.
     */
    protected IMediaPreviewFragment mCurrentFragment;

    /**
     * Chat-mode entry, with openType below 100. An empty message id is left out of the intent, and
     * onCreate then finishes at once.
     */
    public static void redirectTo(Context ctx, String mSelectMediaMsgId, int chatType, String chatId, int openType) {
        Intent intent = new Intent(ctx, MediaPreviewActivity.class);
        if (!TextUtils.isEmpty(mSelectMediaMsgId)) {
            intent.putExtra("chat_msg_id", mSelectMediaMsgId);
        }
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("open_type", openType);
        ctx.startActivity(intent);
    }

    /**
     * Favorites entry for one Serializable item. open_type 100 turns off jumping to the chat,
     * loading more and listening for messages.
     */
    public static void redirectToFavorites(Context ctx, IMediaInfo iMediaInfo) {
        Intent intent = new Intent(ctx, MediaPreviewActivity.class);
        intent.putExtra("extra_mediainfo", iMediaInfo);
        intent.putExtra("open_type", 100);
        ctx.startActivity(intent);
    }

    /**
     * No currentIndex extra is added, so the pager opens this list at item 0.
     */
    public static void redirectToFavorites(Context ctx, ArrayList<IMediaInfo> iMediaInfo) {
        Intent intent = new Intent(ctx, MediaPreviewActivity.class);
        intent.putExtra("extra_mediainfo_list", iMediaInfo);
        intent.putExtra("open_type", 100);
        ctx.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initState runs before setContentView so a subclass can act first; in this class it is
        // empty.
        initState();
        setContentView(R.layout.im_sdk_activity_media_preview);
        mViewPager = findViewById(R.id.viewpager_content);
        mAndroidMediaController = findViewById(R.id.amc_media_control);

        closeBtnImg = findViewById(R.id.bivClose);
        bottomMenuLayout = findViewById(R.id.rl_bottom_menu);
        fullTvBtn = findViewById(R.id.btvFullBtn);
        bivMoreBtn = findViewById(R.id.bivMore);
        bivMediaListBtn = findViewById(R.id.bivMediaList);//返回列表
        rootContentFramelayout = findViewById(R.id.flContent);

        // This must follow the findViewById calls, because it edits the layout params of the
        // controller and the bottom menu.
        initWidow();
        closeBtnImg.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onCloseClick(v);
            }
        });
        fullTvBtn.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onFullClick(v);
            }
        });
        bivMoreBtn.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onMoreActionClick(v);
            }
        });
        bivMediaListBtn.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onMediaListClick(v);
            }
        });

        // When the controller hides itself, it also hides the bottom menu.
        mAndroidMediaController.setIControllerListener(new AndroidMediaController.IControllerListener() {
            @Override
            public void onHideContentView() {
                if (bottomMenuLayout != null) {
                    bottomMenuLayout.setVisibility(View.GONE);
                }
            }
        });
        // Both start hidden, and onFinishSelect shows them once a page is selected.
        mAndroidMediaController.setVisibility(View.GONE);
        bottomMenuLayout.setVisibility(View.GONE);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int selectPosition;
            protected boolean isChange;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (isChange) {
                            isChange = false;
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        //手指按在viewPager上
                        isChange = true;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        //手指离开viewPager动画进行中
                        isChange = true;
                        break;
                }
            }
        });

        Intent intent = getIntent();
        mOpenType = intent.getIntExtra("open_type", 0);

        // open_type sets the capabilities: 0 also allows jumping to the chat message, any value
        // below 10 allows loading neighbours and shows the media-list button, any value below 100
        // means chat mode, and only 11 blocks saving. For example, 11 gives chat mode without
        // loading more or saving, plus the secure flag.
        isCanChatPosition = mOpenType == 0;
        isCanLoadMoreData = mOpenType < 10;
        isFromChatMsg = mOpenType < 100;
        isCanSave = mOpenType != 11;
        bivMediaListBtn.setVisibility(isCanLoadMoreData ? View.VISIBLE : View.GONE);

        if (isFromChatMsg) {
            mSelectMediaMsgId = getIntent().getStringExtra("chat_msg_id");
            mChatId = getIntent().getStringExtra("chat_id");
            //选中的chat类型
            mChatType = getIntent().getIntExtra("chat_type", 0);
            // Chat mode cannot run without the message id, so finishing here also skips the
            // database lookup and the listener registration.
            if (TextUtils.isEmpty(mSelectMediaMsgId)) {
                finish();
                return;
            }
            // The DAO must be set before initLoadData, whose background lambda reads it.
            chatMessageDao = LocalDBManager.getInstance().chatMessageV2Dao();
            initLoadData();
            // This listener is registered only in chat mode, and onDestroy removes it through
            // releaseData.
            ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);
            //不显示更多按钮
            isNotMoreButton = mOpenType == 1 || mOpenType == 11;
        } else {
            // If both extras are present, initViewPagerFragment uses the single item and ignores
            // the list.
            mPositionMediaInfo = (IMediaInfo) getIntent().getSerializableExtra("extra_mediainfo");
            singleMediaInfos = (List<IMediaInfo>) getIntent().getSerializableExtra("extra_mediainfo_list");
            // A value of -1 or one out of range makes initViewPagerFragment open at item 0.
            currentIndex = getIntent().getIntExtra("currentIndex", -1);
            if (mPositionMediaInfo == null && (singleMediaInfos == null || singleMediaInfos.size() == 0)) {
                finish();
                return;
            }
            initViewPagerFragment();
        }

        // FLAG_SECURE blocks screenshots and screen recording of this window for open type 11.
        if (mOpenType == 11) {
            //不允许截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    protected void initState() {

    }

    /**
     * Empty hook for the media-list button, which is visible only when loading more is allowed.
     */
    protected void onMediaListClick(View v) {

    }

    /**
     * Ignores null and the fragment that is already configured, stops the previous video, then
     * sets up the controls for the new page. Both early returns leave the whole method, so loading
     * is checked only after a real change of page.
     */
    private void onFinishSelect(Fragment fragment) {
        synchronized (mLoadDataLock) {
            if (fragment == null) {
                return;
            }
            if (mCurrentFragment == fragment) {
                return;
            }
            // The outgoing video is stopped before mCurrentFragment is replaced.
            if (mCurrentFragment instanceof MediaPreviewPlayFragment) {
                ((MediaPreviewPlayFragment) mCurrentFragment).stopVideoPlay();
            }
            mCurrentFragment = (IMediaPreviewFragment) fragment;
            IMediaInfo mediaInfo = mCurrentFragment.getMediaInfo();
            if (fragment instanceof MediaPreviewPlayFragment) {
                closeBtnImg.setVisibility(View.VISIBLE);
                fullTvBtn.setVisibility(View.GONE);//进入视频通通隐藏
                // On video pages, the more button is hidden for open type 11 or when
                // isShowMoreButton is false.
                if (mOpenType == 11 || !isShowMoreButton) {
                    bivMoreBtn.setVisibility(View.GONE);
                } else {
                    bivMoreBtn.setVisibility(View.VISIBLE);
                }

                ((MediaPreviewPlayFragment) mCurrentFragment).resetView();
                //显示底部菜单
                bottomMenuLayout.setVisibility(View.VISIBLE);
                mAndroidMediaController.setVisibility(View.VISIBLE);
                mAndroidMediaController.resetView();

                // The shared controller is pointed at this fragment's video view, and the fragment
                // receives the controller and the bottom menu so it can toggle them.
                mAndroidMediaController.setIjkVideoView(((MediaPreviewPlayFragment) fragment).getVideoView());
                // Multiplying by 1000L does the arithmetic in long, so a large duration cannot
                // overflow int.
                mAndroidMediaController.setTotalTime(mediaInfo.getMediaDuration() * 1000L);
                ((MediaPreviewPlayFragment) fragment).setAndroidMediaController(mAndroidMediaController);
                ((MediaPreviewPlayFragment) fragment).setBottomMenuLayout(bottomMenuLayout);
            } else {
                closeBtnImg.setVisibility(View.GONE);
                mAndroidMediaController.setVisibility(View.GONE);
                // Any page that is not a video is treated as an image fragment, matching the two
                // types getItem creates.
                fullTvBtn.setText(getString(R.string.im_sdk_btn_full_image));
                ((MediaPreviewImageV2Fragment) fragment).setStateTv(fullTvBtn);
                //图片的情况 已下载完成隐藏
                if (!TextUtils.isEmpty(mediaInfo.getMediaThumbUrl()) && !TextUtils.isEmpty(mediaInfo.getMediaUrl())) {
                    if (((MediaPreviewImageV2Fragment) fragment).localFileExit()) {
                        fullTvBtn.setVisibility(View.GONE);
                    } else {
                        fullTvBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    fullTvBtn.setVisibility(View.GONE);
                }
                // isNotMoreButton is true for open types 1 and 11 in chat mode.
                if (isNotMoreButton || !isShowMoreButton) {
                    bivMoreBtn.setVisibility(View.GONE);
                } else {
                    bivMoreBtn.setVisibility(View.VISIBLE);
                }
            }
            bottomMenuLayout.setVisibility(View.VISIBLE);
        }
        // This runs only when open type is below 10.
        if (isCanLoadMoreData) {
            checkLoadMoreData();
        }
    }

    /**
     * Chooses which neighbours to fetch from where the current page sits in the loaded list. With
     * PAGE_SIZE 20, fewer than 40 items fetches both sides. With, say, 50 items, a position above
     * 30 loads through getMediaListMThanByChatId, a position below 20 through
     * getMediaListLThanByChatId, and position 25 loads nothing.
     */
    private void checkLoadMoreData() {
        LogUtils.d(TAG, "检测是否需要加载更多");
        synchronized (mLoadDataLock) {
            // A pending request in either direction blocks a new decision until its page has been
            // merged.
            if (isUpLoading || isDownLoading) {
                LogUtils.d(TAG, "当前正在加载中");
                return;
            }
            int position = mViewPager.getCurrentItem();
            int size = mMediaFragmentAdapter.getMediaInfoList().size();
            // Precondition: every item is a MediaInfoPo, as in chat mode, and the pager's current
            // item lies inside the list.
            MediaInfoPo mediaInfo = (MediaInfoPo) mMediaFragmentAdapter.getMediaInfoList().get(position);
            // Resets position to the first entry with the same message id, which is the same index
            // unless an id appears twice.
            for (int i = 0; i < mMediaFragmentAdapter.getMediaInfoList().size(); i++) {
                if (((MediaInfoPo) mMediaFragmentAdapter.getMediaInfoList().get(i)).getMsgId().equals(mediaInfo.getMsgId())) {
                    LogUtils.d(TAG, "找到了位置了=>" + i);
                    position = i;
                    break;
                }
            }
            if (size < PAGE_SIZE << 0x1) {
                loadMThanMedia(mediaInfo.getSeqId());
                loadLThanMedia(mediaInfo.getSeqId());
            } else if (position > size - PAGE_SIZE) {
                loadMThanMedia(mediaInfo.getSeqId());
            } else if (position < PAGE_SIZE) {
                loadLThanMedia(mediaInfo.getSeqId());
            } else {
                LogUtils.d(TAG, "不需要加载更多");
            }
        }
    }

    /**
     * 向上加载数据
     */
    private void loadLThanMedia(int seqId) {
        // The flag is set on the calling thread and cleared only on the main thread in onSuccess
        // or onError, so repeated calls while a query runs return here.
        if (isUpLoading) return;
        isUpLoading = true;

        Single.<List<MediaInfoPo>>create(emitter -> {
            LogUtils.d(TAG, "开始往上拉取数据=》 seqId=" + seqId);
            List<MediaInfoPo> mediaList = chatMessageDao.getMediaListLThanByChatId(mChatType, mChatId, seqId, 0, PAGE_SIZE);
            // If onDestroy has disposed the subscription, nothing is emitted and the observer
            // callbacks never run.
            if (!emitter.isDisposed()) {
                if (mediaList == null || mediaList.isEmpty()) {
                    // A null result becomes an empty list, so onSuccess always receives a list. An
                    // empty one adds nothing but still clears the flag.
                    mediaList = new ArrayList<>();
                }
                LogUtils.d(TAG, "往上拉取数据结束=》" + mediaList.size());
                emitter.onSuccess(mediaList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptySingleObserver<List<MediaInfoPo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Stored under a fixed name in combineDispose, so disposeAll in onDestroy can
                // cancel it.
                combineDispose.addDispose("loadLThanMedia", d);
            }

            @Override
            public void onSuccess(List<MediaInfoPo> mediaInfoPoList) {
                super.onSuccess(mediaInfoPoList);
                if (mediaInfoPoList != null && !mediaInfoPoList.isEmpty()) {
                    // Merging runs on the main thread, where the pager and adapter may be touched.
                    addMediaInfoList(mediaInfoPoList);
                }
                isUpLoading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                isUpLoading = false;
            }
        });

    }

    /**
     * Same flow as loadLThanMedia for the other direction, guarded by isDownLoading and querying
     * getMediaListMThanByChatId.
     */
    private void loadMThanMedia(int seqId) {
        if (isDownLoading) return;
        isDownLoading = true;
        Single.create(new SingleOnSubscribe<List<MediaInfoPo>>() {
            @Override
            public void subscribe(SingleEmitter<List<MediaInfoPo>> emitter) throws Throwable {
                LogUtils.d(TAG, "开始往下拉取数据=》 seqId=" + seqId);
                List<MediaInfoPo> mediaList = chatMessageDao.getMediaListMThanByChatId(mChatType, mChatId, seqId, 0, PAGE_SIZE);
                if (!emitter.isDisposed()) {
                    if (mediaList == null || mediaList.isEmpty()) {
                        mediaList = new ArrayList<>();
                    }
                    LogUtils.d(TAG, "开始往下拉取数据结束=》" + mediaList.size());
                    emitter.onSuccess(mediaList);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptySingleObserver<List<MediaInfoPo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                combineDispose.addDispose("loadMThanMedia", d);
            }

            @Override
            public void onSuccess(List<MediaInfoPo> mediaInfoPoList) {
                super.onSuccess(mediaInfoPoList);
                if (mediaInfoPoList != null && !mediaInfoPoList.isEmpty()) {
                    addMediaInfoList(mediaInfoPoList);
                }
                isDownLoading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                isDownLoading = false;
            }
        });
    }

    /**
     * Returns a new list and never mutates its arguments. If existing is null or empty, the result is
     * a copy of datas. Otherwise, items of datas not already in existing are appended. Duplicates
     * within datas itself are kept, because the set holds only existing. A null datas throws.
     */
    public static <P> List<P> appendAbsent(List<P> existing, List<P> datas) {
        if (existing == null || existing.isEmpty()) {
            return new ArrayList<>(datas);
        } else {
            List<P> temp = new ArrayList<>(existing);
            // Membership uses P's equals and hashCode, so for MediaInfoPo the duplicate test
            // follows that class's equality rather than msgId.
            Set<P> set = new HashSet<>(existing);
            for (P data : datas) {
                if (!set.contains(data)) {
                    temp.add(data);
                }
            }
            return temp;
        }
    }

    /**
     * Sorts ascending by receive time, then by seqId. Only the sign of the result matters, so 2
     * works as any positive value. For example, equal receive times with seqIds 7 and 9 give -1,
     * which puts 7 first.
     */
    private class MediaInfoComparator implements Comparator<MediaInfoPo> {

        @Override
        public int compare(MediaInfoPo o1, MediaInfoPo o2) {
            if (o1.getReceiveTime() > o2.getReceiveTime()) {
                return 2;
            } else if (o1.getReceiveTime() < o2.getReceiveTime()) {
                return -1;
            } else {
                if (o1.getSeqId() > o2.getSeqId()) {
                    return 2;
                } else if (o1.getSeqId() < o2.getSeqId()) {
                    return -1;
                } else {
                    return 0;
                }
            }

        }
    }

    /**
     * Only unregisters the message listener; onDestroy calls it.
     */
    private void releaseData() {
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
    }

    /**
     * Looks up the opened message's media on an io thread and stores it in mPositionMediaInfo,
     * then builds the pager on the main thread. A null lookup makes initViewPagerFragment finish
     * the activity. On error nothing further runs, so no pager is built.
     */
    private void initLoadData() {
        Single.<Boolean>create(emitter -> {
            mPositionMediaInfo = chatMessageDao.getMediaByMsgId(mSelectMediaMsgId);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptySingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                combineDispose.addDispose("initLoadData", d);
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                super.onSuccess(aBoolean);
                initViewPagerFragment();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }


    /**
     * 显示对应的viewpager数据
     */
    private void initViewPagerFragment() {
        if (mPositionMediaInfo != null) {
            synchronized (mLoadDataLock) {
                // The adapter is created empty and filled through getMediaInfoList, because the
                // constructor copies only a non-empty list.
                mMediaFragmentAdapter = new MediaFragmentAdapter(getSupportFragmentManager(), null);
                mMediaFragmentAdapter.getMediaInfoList().clear();
                mMediaFragmentAdapter.getMediaInfoList().add(mPositionMediaInfo);
                mMediaFragmentAdapter.notifyDataSetChanged();
                mViewPager.setAdapter(mMediaFragmentAdapter);
                // Keeps two pages on each side of the current one created while swiping.
                mViewPager.setOffscreenPageLimit(2);
                mViewPager.setCurrentItem(0);
            }
        } else {
            // singleMediaInfos is never set in chat mode, so a failed database lookup ends here.
            if (singleMediaInfos == null) {
                finish();
                LogUtils.e(TAG, "查找不到文件：消息id=>" + mSelectMediaMsgId);
                return;
            }
            mMediaFragmentAdapter = new MediaFragmentAdapter(getSupportFragmentManager(), null);
            mMediaFragmentAdapter.getMediaInfoList().clear();
            mMediaFragmentAdapter.getMediaInfoList().addAll(singleMediaInfos);
            mMediaFragmentAdapter.notifyDataSetChanged();
            mViewPager.setAdapter(mMediaFragmentAdapter);
            // The offscreen limit equals the list size, so every page of the passed list stays
            // created.
            mViewPager.setOffscreenPageLimit(singleMediaInfos.size());
            if (currentIndex >= 0 && currentIndex < singleMediaInfos.size()) {
                mViewPager.setCurrentItem(currentIndex);
            } else {
                mViewPager.setCurrentItem(0);
            }

        }

        // The casts need a MediaInfoPo, which the database lookup supplies in chat mode; open type
        // 100 leaves isCanLoadMoreData false. The load flags make any repeat request from
        // onFinishSelect return early while these queries run.
        if (isCanLoadMoreData) {
            loadLThanMedia(((MediaInfoPo) mPositionMediaInfo).getSeqId());
            loadMThanMedia(((MediaInfoPo) mPositionMediaInfo).getSeqId());
        }

    }

    /**
     * Makes the window full-screen and lets content draw under the navigation bar, then raises the
     * controller and bottom menu above the bar. For example, with a 48px bar and 70dp as 210px,
     * the controller gets a bottom margin of 258px and a top margin of 48px.
     */
    private void initWidow() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//是否全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));//设置背景色
        }
        int height = QMUIDeviceHelper.getNavigationBarHeight(IMSdkManager.getApp());
        LogUtils.d("======", "height=" + height);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAndroidMediaController.getLayoutParams();
        layoutParams.bottomMargin = Dimens.dpToPx(this, 70.0F) + height;
        layoutParams.topMargin = height;
        mAndroidMediaController.setLayoutParams(layoutParams);
        //设置控制栏
        FrameLayout.LayoutParams bottomMenuLayoutParams = (FrameLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
        bottomMenuLayoutParams.bottomMargin = Dimens.dpToPx(this, 10.0F) + height;
        bottomMenuLayout.setLayoutParams(bottomMenuLayoutParams);

        // With no navigation bar height, no strip is added.
        if (height <= 0) {
            return;
        }
        // A semi-transparent black strip as tall as the bar sits at the bottom of the content,
        // behind the navigation bar.
        View view = new View(this);
        view.setBackgroundColor(Color.parseColor("#66000000"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.BOTTOM;
        rootContentFramelayout.addView(view, params);
    }


    //事件
    public void onMoreActionClick(View view) {
        //弹出底部菜单弹窗
        BottomMenuBuilder builder = BottomMenuBuilder.newBuilder(this);
        // Jump-to-chat appears only for open type 0 and save only when open type is not 11, so the
        // menu holds zero, one or two entries.
        if (isCanChatPosition) {
            builder.addMenu(getString(R.string.im_sdk_menu_position_to_chat), new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    onClickPositionMsg();
                }
            });
        }
        if (isCanSave) {
            builder.addMenu(getString(R.string.im_sdk_menu_save_file_local), new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    onClickSaveAction();
                }
            });
        }
        builder.show();
    }

    /**
     * Closing only finishes the activity; onDestroy then removes the listener and cancels the
     * loads.
     */
    void onCloseClick(View view) {
        finish();
    }

    /**
     * 查看原图
     */
    void onFullClick(View view) {
        // Only image pages have a full-size action; on video pages onFinishSelect hides this
        // button.
        if (mCurrentFragment instanceof MediaPreviewImageV2Fragment) {
            ((MediaPreviewImageV2Fragment) mCurrentFragment).showFullImageAction();
        }
    }


    /**
     * 执行保存
     */
    protected void onClickSaveAction() {
        // If the storage permissions are already granted, the current page saves itself. Otherwise
        // EasyPermissions asks with a video or image rationale, and onRequestPermissionsResult
        // repeats the save.
        boolean has = EasyPermissions.hasPermissions(this, SavePermissions);
        if (has) {
            if (mCurrentFragment instanceof MediaPreviewPlayFragment) {
                ((MediaPreviewPlayFragment) mCurrentFragment).onSaveVideoToLocalAction();
            } else {
                ((MediaPreviewImageV2Fragment) mCurrentFragment).onSaveImgToLocalAction();
            }
        } else {
            if (mCurrentFragment instanceof MediaPreviewPlayFragment) {
                EasyPermissions.requestPermissions(this, getString(R.string.im_sdk_dialog_save_video_permissions), PERMISSION_CAMERA_AND_STORAGE_CODE, SavePermissions);
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.im_sdk_dialog_save_image_permissions), PERMISSION_CAMERA_AND_STORAGE_CODE, SavePermissions);
            }
        }
    }

    //定义保存的权限
    public static String[] SavePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Request code that ties the save permission request to its result.
     */
    public static final int PERMISSION_CAMERA_AND_STORAGE_CODE = 3002;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For this request code, the save action runs once the permission is granted; from API 29
        // the save goes through MediaStore and needs no storage permission.
        if (requestCode == PERMISSION_CAMERA_AND_STORAGE_CODE
                && (Build.VERSION.SDK_INT >= 29 || EasyPermissions.hasPermissions(this, SavePermissions))) {
            if (mCurrentFragment instanceof MediaPreviewPlayFragment) {
                ((MediaPreviewPlayFragment) mCurrentFragment).onSaveVideoToLocalAction();
            } else {
                ((MediaPreviewImageV2Fragment) mCurrentFragment).onSaveImgToLocalAction();
            }
        }
    }

    /**
     * 点击定位到聊天记录
     */
    protected void onClickPositionMsg() {
        // Only database-backed items carry a message id to jump to; the null argument is passed to
        // Redirects unchanged.
        if (mCurrentFragment.getMediaInfo() instanceof MediaInfoPo) {
            MediaInfoPo mediaInfo = (MediaInfoPo) mCurrentFragment.getMediaInfo();
            Redirects.redirectToChatHistory(MediaPreviewActivity.this, mChatId, mChatType, null, mediaInfo.getMsgId());
        }
    }

    //消息监听回调

    private final ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {

        @Override
        public void onMessageChanged(final ChatMessageV2PO chatMessage) {
            // Only recall or delete status changes matter; every other change returns at once.
            if (!(chatMessage.getStatus().isRecall() || chatMessage.getStatus().isDelete())) {
                return;
            }
            // mSelectMediaMsgId is the message the screen was opened on, which may differ from the
            // current page. If the current page is a video, it is paused before the dialog.
            if (TextUtils.equals(chatMessage.getMsgId(), mSelectMediaMsgId)) {
                if (mCurrentFragment instanceof MediaPreviewPlayFragment) {
                    ((MediaPreviewPlayFragment) mCurrentFragment).pauseVideoPlay();
                }
                showRecallMsgDialog(chatMessage.getSenderNickname());
            } else {
                // For any other message, only a picture or video message in the same group chat
                // raises the dialog.
                if (chatMessage.getChatType() != ChatType.GROUP)
                    return;

                if (!mChatId.equals(chatMessage.getChatId())) {
                    return;
                }
                if (chatMessage.getMsgType() == ChatMessageType.PICTURE || chatMessage.getMsgType() == ChatMessageType.VIDEO) {//暂时只支持单聊
                    showRecallMsgDialog(chatMessage.getSenderNickname());
                }
            }
        }
    };


    /**
     * 在对应的位置插入对应的文件
     */
    private void addMediaInfoList(List<MediaInfoPo> mediaInfoPoList) {
        // Merges a fetched page into the adapter. The current item is remembered, the union is
        // sorted, the item is found again by message id, and the list is trimmed to
        // CACHE_PAGE_SIZE around it before the pager is moved back to it.
        synchronized (mLoadDataLock) {
            // This local shadows the currentIndex field used in favorites mode.
            int currentIndex = mViewPager.getCurrentItem();
            MediaInfoPo currentMediaInfo = (MediaInfoPo) mMediaFragmentAdapter.getMediaInfoList().get(currentIndex);
            LogUtils.d(TAG, "开始插入个数=>" + mediaInfoPoList.size() + " 当前位置：" + currentIndex + " seqid=" + currentMediaInfo.getSeqId() + " 总个数：" + mMediaFragmentAdapter.getMediaInfoList().size());

            List<MediaInfoPo> tempMediaInfoList = new ArrayList<>();
            for (IMediaInfo mediaInfo : mMediaFragmentAdapter.getMediaInfoList()) {
                tempMediaInfoList.add((MediaInfoPo) mediaInfo);
            }
            // Sorting after the append places the fetched items on their side of the current one,
            // whichever load produced them.
            tempMediaInfoList = appendAbsent(tempMediaInfoList, mediaInfoPoList);
            //重新排序
            Collections.sort(tempMediaInfoList, new MediaInfoComparator());

            //找到要对应的位置
            for (int i = 0; i < tempMediaInfoList.size(); i++) {
                if (tempMediaInfoList.get(i).getMsgId().equals(currentMediaInfo.getMsgId())) {
                    LogUtils.d(TAG, "找到了位置了=>" + i + " seqId=" + currentMediaInfo.getSeqId());
                    currentIndex = i;
                    break;
                }
            }

            // Trimming removes items from the end farther from the current one. For example, 30
            // items at index 25 with a cap of 20: since 25 > 15, the head is removed ten times,
            // leaving 20 items at index 15. At index 5, the tail is removed ten times and the
            // index stays 5.
            while (tempMediaInfoList.size() > CACHE_PAGE_SIZE) {
                LogUtils.d(TAG, "当前位置1=>" + currentIndex);
                if (currentIndex > tempMediaInfoList.size() >> 0x1) {
                    tempMediaInfoList.remove(0);
                    currentIndex = currentIndex - 1;
                } else {
                    tempMediaInfoList.remove(tempMediaInfoList.size() - 1);
                }
                LogUtils.d(TAG, "当前位置2=>" + currentIndex);
            }
            List<IMediaInfo> result = new ArrayList<>();
            result.addAll(tempMediaInfoList);
            // A fresh list goes to the adapter, so earlier references to its list are left behind.
            mMediaFragmentAdapter.setMediaInfoList(result);
            mMediaFragmentAdapter.notifyDataSetChanged();
            // Passing false makes the jump to the shifted index without a scroll animation.
            mViewPager.setCurrentItem(currentIndex, false);
            LogUtils.d(TAG, "插入结束，当前位置=>" + currentIndex + " 总个数：" + tempMediaInfoList.size());
        }
    }

    /**
     * 显示被撤回的消息
     */
    public void showRecallMsgDialog(String nickName) {
        // Stops a second dialog from stacking on one that is already showing.
        if (mCustomerDialog != null && mCustomerDialog.isShowing()) {
            return;
        }
        mCustomerDialog = new CustomerDialog(this);
        // Not cancelable, so only the confirm button, which finishes the activity, dismisses it.
        mCustomerDialog.setCancelable(false);
        // The sender's nickname is formatted into the recall message string.
        mCustomerDialog.setMessage(String.format(getString(R.string.im_sdk_dialog_recall_message), nickName));
        mCustomerDialog.setPositiveButton(getString(R.string.im_sdk_btn_confirm), new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                finish();
                mCustomerDialog = null;
            }
        });
        mCustomerDialog.show();
    }

    /**
     * 更新覆盖数据
     */
    public void updateMediaInfo(MediaInfoPo mediaInfo) {
        // Replaces in place the first entry whose message id matches, then refreshes the pager.
        // With no match the list stays unchanged but the adapter is still notified. Every entry is
        // cast to MediaInfoPo, which holds in chat mode.
        synchronized (mLoadDataLock) {
            List<IMediaInfo> mediaInfoPoList = mMediaFragmentAdapter.getMediaInfoList();
            if (mediaInfoPoList != null) {
                for (int i = 0; i < mediaInfoPoList.size(); i++) {
                    MediaInfoPo mediaInfoPo = (MediaInfoPo) mediaInfoPoList.get(i);
                    if (mediaInfo.getMsgId().equals(mediaInfoPo.getMsgId())) {
                        mediaInfoPoList.set(i, mediaInfo);
                        break;
                    }
                }
                // Passes back the same list reference the adapter already holds.
                mMediaFragmentAdapter.setMediaInfoList(mediaInfoPoList);
            }
            mMediaFragmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener and disposes every stored load, so no database result is
        // delivered after destruction.
        super.onDestroy();
        releaseData();
        combineDispose.disposeAll();
    }
}
