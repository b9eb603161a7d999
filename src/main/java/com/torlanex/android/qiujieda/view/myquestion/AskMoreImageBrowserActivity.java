/*
 * Shows a list of images in a swipeable pager with a 1-based "(current/total)" title, and lets
 * each page be rotated and then either deleted from a follow-up question draft or saved to local
 * storage. onCreate reads the image list from a JSON string extra, along with the starting
 * position and the mode flag, then builds one PhotoFragment per image through the adapter. The
 * mode is kept in a static field so the static fragment class can read it. When it is set, the
 * paths are remote URLs and the action button saves; otherwise they are local file paths and the
 * button posts EventAskMoreDeleteImage and closes the screen.
 */
package com.torlanex.android.qiujieda.view.myquestion;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.ViewPagerFixed;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.event.EventAskMoreDeleteImage;
import com.torlanex.android.qiujieda.utils.FileUtils;
import com.torlanex.android.qiujieda.utils.ImageUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 问题追问图片预览页面
 *
 */
public class AskMoreImageBrowserActivity extends VolleyBaseFragmentActivity {

    private ImageButton btn_back;
    private TextView title;
    private ViewPagerFixed mPager;
    /**
     * Image paths or URLs decoded from the img_path extra; its size is the page count.
     */
    private List<String> paths;
    /**
     * 1-based index of the image to open on, 1 by default.
     */
    private int currentImg;
    /**
     * Static so PhotoFragment, a static nested class, can read it; true when opened from an answer
     * page, which means remote URLs and a save button.
     */
    private static boolean notAddAskMoreImg = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notAddAskMoreImg = getIntent().getBooleanExtra("from_ask_more_answer", false);
        currentImg = getIntent().getIntExtra("ask_more_img_position", 1);
        // Gson needs a TypeToken to decode a generic List<String>.
        paths = new Gson().fromJson(getIntent().getStringExtra("img_path"), new TypeToken<List<String>>(){}.getType());
        setContentView(R.layout.activity_ask_more_image_browser);
        title = (TextView) findViewById(R.id.ask_more_image_browser_title);
        title.setText(getString(R.string.watch_image) + "(" + currentImg +"/" + paths.size() +")");
        btn_back = (ImageButton) findViewById(R.id.ask_more_image_browser_btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mPager = (ViewPagerFixed) findViewById(R.id.ask_more_image_browser_pager);
        PhotoPreviewAdapter adapter = new PhotoPreviewAdapter(getSupportFragmentManager(), paths);
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            // Pager positions are 0-based, so the title adds 1: position 0 of 3 shows (1/3).
            @Override
            public void onPageSelected(int i) {
                //更换当前图片的显示
                title.setText(getString(R.string.watch_image) + "(" + (i+1) +"/" + paths.size() +")");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The pager opens on item 0 by default, so it is moved only for a later start image; e.g.
        // currentImg 3 selects item 2.
        if (currentImg != 1 && paths.size() > 1) {
            mPager.setCurrentItem(currentImg - 1);
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getClass().getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }


    @Override
    public void response(String result, int requestCode) {
    }

    @Override
    public void repeatRequest(int requestCode) {
    }

    @Override
    public void beforeLogin() {
    }


    /**
     * Creates a PhotoFragment for each position, passing the path, its 0-based position, the list
     * size and the starting index.
     */
    class PhotoPreviewAdapter extends FragmentPagerAdapter {
        private List<String> urls;
        public PhotoPreviewAdapter(FragmentManager fm, List<String> urlList) {
            super(fm);
            urls = urlList;
        }

        @Override
        public Fragment getItem(int i) {
            return PhotoFragment.newInstance(urls.get(i), i, urls.size(), currentImg);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

    }

    /**
     * Gets its data from its arguments bundle and the activity's static mode flag, so it holds no
     * reference to the activity.
     */
    public static class PhotoFragment extends Fragment {
        public static PhotoFragment newInstance(String url, int position, int length, int currentImg) {
            PhotoFragment photoFragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putInt("position", position);
            args.putInt("length", length);
            args.putInt("currentImg", currentImg);
            photoFragment.setArguments(args);
            return photoFragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final String url = getArguments().getString("url");
            final int position = getArguments().getInt("position");
            final int length = getArguments().getInt("length");
            final int currentImg = getArguments().getInt("currentImg");
            View view = inflater.inflate(R.layout.fragment_ask_more_image_browser_item, container, false);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.ask_more_image_browser_item_photo_preview);
            ImageLoader.getInstance().displayImage(
                notAddAskMoreImg ? url: "file://" + url, photoView);
            ImageView rotateLeft = (ImageView) view.findViewById(R.id.ask_more_image_browser_item_rotate_left);
            ImageView rotateRight = (ImageView) view.findViewById(R.id.ask_more_image_browser_item_rotate_right);
            ImageView delete = (ImageView) view.findViewById(R.id.ask_more_image_browser_item_delete);
            //如果是答案详情页面，则是改为保存按钮
            if (notAddAskMoreImg) {
                delete.setImageResource(R.drawable.ask_more_image_browser_save_selector);
            }else{
                delete.setImageResource(R.drawable.ask_more_image_browser_delete);
            }
            // Each tap turns the view a quarter turn left or right from its current rotation.
            rotateLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photoView.setRotationBy(-90);
                }
            });
            rotateRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photoView.setRotationBy(90);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (notAddAskMoreImg) {
                        // The file name joins the last two URL segments with an underscore, e.g.
                        // .../ab/c.jpg becomes ab_c.jpg, so images with the same last segment in
                        // different folders get different names; the URL must split into at least
                        // two parts.
                        String[] tempArray = url.split("/");
                        String mFileName = tempArray[tempArray.length - 2] + "_" + tempArray[tempArray.length - 1];
                        String path = FileUtil.initSaveImagesPath() + File.separator +  mFileName;
                        //本地存在该文件，则提示用户已保存
                        if (FileUtils.isFileExist(path)) {
                            Utils.showToast(getActivity(), String.format(getString(R.string.image_already_save), path));
                        }else {//否则保存图片
                            //获取原始图片的bitmap
                            Bitmap bm = ImageUtils.drawableToBitmap(photoView.getDrawable());
                            // The image is written from the bitmap of the displayed drawable as
                            // JPEG at quality 100, not copied from the source.
                            File file = new File(path);
                            FileOutputStream fout;
                            try {
                                fout = new FileOutputStream(file);
                                BufferedOutputStream bos = new BufferedOutputStream(fout);
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                // The stream is flushed and closed before the success toast; on
                                // any IOException the partly written file is deleted.
                                bos.flush();
                                bos.close();
                                Utils.showToast(getActivity(), String.format(getString(R.string.image_save_success_msg), path));
                            } catch (IOException e) {
                                e.printStackTrace();
                                Utils.showToast(getActivity(), getString(R.string.image_saveing_failed_msg));
                                FileUtils.deleteFile(path);
                            }
                        }
                    }else {
                        // The event carries a 1-based index: with a single image it reuses the
                        // index passed in, otherwise it is position + 1, e.g. page 2 gives 3.
                        EventBus.getDefault().post(new EventAskMoreDeleteImage(length == 1 ? currentImg : position + 1));
                        // getActivity() can be null once the fragment is detached, so the finish
                        // is guarded.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            });
            return view;
        }
    }
}
