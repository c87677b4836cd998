/*
 * Builds one composite group avatar from a list of image URLs and uploads it, as a Single that
 * emits the upload's key hash. Subscribing runs the chain on the subscribing thread. Each URL is
 * fetched through Glide with a blocking wait, and failed slots get a shared default avatar. The
 * tiles are then laid out on an 80-pixel square canvas, written out as a PNG and handed to the
 * media manager's upload. Disposal only flips a shared flag that later stages check, so work
 * already under way finishes, but the emission points test the flag first.
 */
package com.obvetec.sdk.im.module.group.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.obvetec.sdk.base.utils.FileUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.entity.model.QIMRequestId;
import com.obvetec.sdk.im.core.inter.IUploadCallback;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UploadCombineBitmapSingle extends Single<String> {
    /**
     * Set by dispose and never cleared; the loading loop, the file step, updateFile and the upload
     * callbacks read it to stop early or to skip emitting.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    private final String[] urls;
    /**
     * Stored at subscription so the later upload callbacks can emit to it; because it is a single
     * field, a second subscription replaces it.
     */
    private SingleObserver<? super String> mObserver;

    /**
     * The array is kept as given; its length decides the gap, the tile size and the layout.
     */
    public UploadCombineBitmapSingle(String[] urls) {
        this.urls = urls;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super String> observer) {
        mObserver = observer;
        observer.onSubscribe(new Disposable() {
            @Override
            public void dispose() {
                closed.compareAndSet(false, true);
            }

            @Override
            public boolean isDisposed() {
                return closed.get();
            }
        });
        // Runs synchronously, so the subscribing thread carries every Glide wait, up to 10 seconds
        // per image, before the upload is started.
        generationBitmap();
    }

    private void generationBitmap() {
        int length = this.urls.length;
        // A single image (or none) gets a wide 22-pixel margin, and larger counts use 3-pixel
        // gaps. With size 80 this gives tiles of 36 for one image, 35 for two to four, (80 - 9) /
        // 2 truncated, and 22 for five to nine, (80 - 12) / 3 truncated.
        int gap = length < 2 ? 22 : 3;
        int gridColor = Color.parseColor("#E8E8E8");
        int size = 80;
        int itemSize = getSubSize(size, gap, length);

        Bitmap[] subBitmaps = new Bitmap[length];
        Bitmap defaultBitmap = null;
        for (int i = 0; i < length; i++) {
            Bitmap bitmap = getBitmap(this.urls[i], itemSize);
            if (bitmap == null) {
                // The default avatar is fetched lazily at most once, and the same Bitmap fills
                // every failed slot; if it also fails to load, the slot stays null and
                // combineBitmap leaves that cell showing the background.
                if (defaultBitmap == null) {
                    defaultBitmap = getDefaultBitmap(itemSize);
                }
                subBitmaps[i] = defaultBitmap;
            } else {
                subBitmaps[i] = bitmap;
            }

            // Checked after storing each tile, so a disposal stops the remaining Glide waits but
            // not the one already in progress.
            if (closed.get()) {
                break;
            }
        }

        if (!closed.get()) {
            generationFile(size, itemSize, gap, gridColor, subBitmaps);
        }
    }

    private void generationFile(int size, int itemSize, int gap, int gridColor, Bitmap[] subBitmaps) {
        Bitmap bitmap = combineBitmap(size, itemSize, gap, gridColor, subBitmaps);
        // Once disposed, the combined bitmap is neither saved nor uploaded.
        if (closed.get()) {
            return;
        }

        File file = saveBitmapToLocal(bitmap);
        updateFile(file);
    }


    /**
     * Recycles the bitmap, so callers must not use it afterwards. Returns null for a null bitmap
     * or when the write fails. Write errors are printed. Names come from the current
     * millisecond, so two saves in the same millisecond share a file.
     */
    public static File saveBitmapToLocal(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        File file = FileUtils.getImageFile(System.currentTimeMillis() + ".png");
        FileOutputStream outputStream = null;
        boolean saved = false;
        try {
            outputStream = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            // Success needs compress to report true and flush not to throw; a failed close below
            // still turns it back to false.
            saved = written;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    saved = false;
                    e.printStackTrace();
                }
            }
            // Runs on every path past the null check, including failed writes.
            bitmap.recycle();
        }

        return saved ? file : null;
    }

    private void updateFile(File file) {
        // compareAndSet(false, false) succeeds only while closed is still false and leaves it
        // unchanged, so it works as a not-yet-disposed test.
        if (!closed.compareAndSet(false, false)) {
            return;
        }
        // A null file means saveBitmapToLocal failed, so the subscriber gets an error instead of a
        // key hash.
        if (file == null) {
            mObserver.onError(new Throwable("图片生成失败"));
            return;
        }

        // Each upload gets a fresh request id. The callbacks repeat the disposal test because they
        // run later, possibly after the subscriber has disposed, and progress reports are ignored.
        RealIMClient.getMediaManager().uploadFile(QIMRequestId.generateRequestId(), file.getAbsolutePath(), new IUploadCallback() {
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (closed.compareAndSet(false, false)) {
                    mObserver.onError(new Throwable("图片生成失败"));
                }
            }

            @Override
            public void onProgress(int process) {

            }

            @Override
            public void onSuccess(String keyHash) {
                if (closed.compareAndSet(false, false)) {
                    mObserver.onSuccess(keyHash);
                }
            }
        });
    }

    private Bitmap getBitmap(String url, int size) {
        Bitmap bitmap = null;
        FutureTarget<Bitmap> target = null;
        try {
            target = Glide.with(IMSdkManager.getApp())
                    .asBitmap()
                    .load(url)
                    .submit(size, size);
            // Waits at most 10 seconds. The copy is needed because the target is cleared in
            // finally, which releases the loaded bitmap back to Glide; the immutable ARGB_8888
            // copy belongs to this class. Any failure, timeout or interruption is swallowed and
            // yields null.
            bitmap = target.get(10, TimeUnit.SECONDS).copy(Bitmap.Config.ARGB_8888, false);
        } catch (Throwable throwable) {

        } finally {
            if (target != null) {
                Glide.with(IMSdkManager.getApp()).clear(target);
            }
        }
        return bitmap;
    }
    private Bitmap getDefaultBitmap(int size) {
        Bitmap bitmap = null;
        FutureTarget<Bitmap> target = null;
        try {
            target = Glide.with(IMSdkManager.getApp())
                    .asBitmap()
                    .load(R.mipmap.ic_avatar_default)
                    .submit(size, size);
            // Same blocking load, copy and clear as getBitmap, but from the bundled default avatar
            // resource; returns null if even that fails.
            bitmap = target.get(10, TimeUnit.SECONDS).copy(Bitmap.Config.ARGB_8888, false);
        } catch (Throwable throwable) {

        } finally {
            if (target != null) {
                Glide.with(IMSdkManager.getApp()).clear(target);
            }
        }
        return bitmap;
    }


    /**
     * The gaps (two for one image, three for a 2x2 grid, four for a 3x3 grid) are taken from the
     * canvas size, and the rest is split evenly and rounded down. Counts of ten or more get 0.
     */
    private static int getSubSize(int size, int gap, int length) {
        if (length < 2) {
            return size - (gap * 2);
        }
        if (length < 5) {
            return (size - (gap * 3)) / 2;
        }
        if (length < 10) {
            return (size - (gap * 4)) / 3;
        }
        return 0;
    }

    /**
     * 合成图片
     *
     * @param size       图片大小
     * @param subSize    小图大小
     * @param gapSize    间隙大小
     * @param gapColor   间隙颜色
     * @param subBitmaps 小图
     */
    public static Bitmap combineBitmap(int size, int subSize, int gapSize, int gapColor, Bitmap[] subBitmaps) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A zero colour, which is fully transparent, falls back to white so that gaps and empty
        // cells stay opaque.
        canvas.drawColor(gapColor == 0 ? Color.WHITE : gapColor);

        int subLen = subBitmaps.length;
        for (int i = 0; i < subLen; i++) {
            Bitmap tempBitmap = subBitmaps[i];
            if (tempBitmap == null) {
                continue;
            }
            // Every tile is rescaled to subSize, so inputs of any dimensions fit their cell.
            tempBitmap = Bitmap.createScaledBitmap(tempBitmap, subSize, subSize, true);
            float left, top;
            // One image with size 80, gap 22 and tile 36: left 22, top (80 - 36) / 2 = 22, which
            // centres the tile.
            if (subLen == 1) {
                left = gapSize;
                top = (size - subSize) / 2f;
            } else if (subLen == 2) {
                left = (subSize + gapSize) * i + gapSize;
                top = (size - subSize) / 2f;
            } else if (subLen == 3) {
                // Three images: one centred on top and two below. With tile 35 and gap 3, the
                // first sits at (22.5, 3) and the others at (3, 41) and (41, 41).
                if (i == 0) {
                    left = (size - subSize) / 2f;
                    top = gapSize;
                } else {
                    left = (i - 1) * (subSize + gapSize) + gapSize;
                    top = gapSize * 2 + subSize;
                }
            } else if (subLen == 4) {
                // 2x2 grid: with tile 35 and gap 3, columns start at 3 and 41 and rows at 3 and
                // 41, leaving 4 pixels at the far edges from the rounding in getSubSize.
                left = (i % 2) * (subSize + gapSize) + gapSize;
                if (i >= 2) {
                    top = gapSize + subSize + gapSize;
                } else {
                    top = gapSize;
                }
            } else if (subLen == 5) {
                // Five images: a centred pair above three. With tile 22 and gap 3, the pair sits
                // at (16.5, 16.5) and (41.5, 16.5), and the lower row at left 3, 28 and 53 with
                // top 41.5.
                if (i == 0) {
                    left = (size - subSize * 2 - gapSize) / 2f;
                    top = left;
                } else if (i == 1) {
                    left = (size + gapSize) / 2f;
                    top = (size - subSize * 2 - gapSize) / 2f;
                } else if (i > 1) {
                    left = gapSize + (i - 2) * (subSize + gapSize);
                    top = (size + gapSize) / 2f;
                } else {
                    left = 0f;
                    top = 0f;
                }
            } else if (subLen == 6) {
                // Six images: two rows of three, centred vertically at tops 16.5 and 41.5 with
                // tile 22 and gap 3.
                left = gapSize + ((i % 3) * (subSize + gapSize));
                if (i < 3) {
                    top = (size - subSize * 2 - gapSize) / 2f;
                } else {
                    top = (size + gapSize) / 2f;
                }
            } else if (subLen == 7) {
                // Seven images: one tile centred on top at (29, 3), then two full rows of three at
                // tops 28 and 53.
                if (i == 0) {
                    left = (size - subSize) / 2f;
                    top = gapSize;
                } else if (i >= 4) {
                    left = gapSize + ((i - 4) * (subSize + gapSize));
                    top = gapSize + (2 * (subSize + gapSize));
                } else {
                    left = gapSize + ((i - 1) * (subSize + gapSize));
                    top = gapSize * 2 + subSize;
                }
            } else if (subLen == 8) {
                // Eight images: a centred pair on top at left 16.5 and 41.5, top 3, then rows of
                // three at tops 28 and 53.
                if (i == 0) {
                    left = (size - subSize * 2 - gapSize) / 2f;
                    top = gapSize;
                } else if (i == 1) {
                    left = (size + gapSize) / 2f;
                    top = gapSize;
                } else if (i < 5) {
                    left = (gapSize + ((i - 2) * (subSize + gapSize)));
                    top = gapSize * 2 + subSize;
                } else {
                    left = gapSize + ((i - 5) * (subSize + gapSize));
                    top = gapSize + (2 * (subSize + gapSize));
                }
            } else if (subLen == 9) {
                // 3x3 grid: columns and rows start at 3, 28 and 53 with tile 22 and gap 3.
                left = gapSize + ((i % 3) * (subSize + gapSize));
                if (i < 3) {
                    top = gapSize;
                } else if (i < 6) {
                    top = gapSize * 2 + subSize;
                } else {
                    top = gapSize + (2 * (subSize + gapSize));
                }
            } else {
                // Counts above nine draw every tile at the origin.
                left = 0f;
                top = 0f;
            }
            canvas.drawBitmap(tempBitmap, left, top, null);
        }
        return bitmap;
    }
}
