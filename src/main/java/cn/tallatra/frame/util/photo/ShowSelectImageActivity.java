/*
 * Shows a swipeable full-screen pager of the images listed in the static `datas`, and lets the
 * user tick images up to a limit. Each entry's picture URL is read under the key held in `picUrl`,
 * so callers must set both fields before starting this screen. The intent extra "now" gives the
 * 1-based start page, and "count" gives the selection limit, where 0 means view-only. onCreate
 * builds `urls`, then initVar reads the extras, initView wires the views, the image loader and the
 * adapter, and loadData attaches the page listener and jumps to the start page. Tick state is kept
 * in `Utility.mSelectTemp`, keyed by page position, and every checkbox change also sends a
 * broadcast.
 */
package cn.tallatra.frame.util.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallatra.frame.R;
import cn.tallatra.frame.component.CustomImagePager;
import cn.tallatra.frame.component.LoadProgress;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.frame.util.image.ImageDetailFragment;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowSelectImageActivity extends FragmentActivity {
    private CustomImagePager mCustomImagePager = null;
    private ImageLoaderConfiguration.Builder builder = null;
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Zero-based index of the current page. initVar overwrites the initial 1 with "now" minus 1,
     * and the page listener keeps it up to date.
     */
    private int pagerPosition = 1;
    public static String[] urls = null;
    public static String picUrl;
    public static List<String> notes;
    public static List<Map<String, Object>> datas;
    private TextView textView;
    private CheckBox right_cb;
    /**
     * Number of true flags in Utility.mSelectTemp, recounted on every page change and every
     * checkbox change.
     */
    public int selected;

    /**
     * Maximum number of images that may be ticked, read from the "count" extra. When it is 0 the
     * title shows "page / total" instead of "selected / limit".
     */
    public int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept so that loadData, which runs after the views exist, can restore the page from the
        // saved state.
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_show_image);
        // Holds one URL per entry in datas, at the same index, so pager position i shows datas
        // entry i.
        urls = new String[datas.size()];
        notes = new ArrayList<String>();
        for (int i = 0; i < datas.size(); i++) {

            urls[i] = StringUtil.toString(datas.get(i).get(picUrl));
            Log.d("TAG", urls[i]);
        }
        // The order matters: initView reads count and pagerPosition set by initVar, and loadData
        // uses the pager that initView looks up.
        initVar();
        initView();
        loadData();
    }

    private LoadProgress mCustomProgressDialog = null;
    private Bundle mSavedInstanceState = null;
    private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recounted here because ticks may have changed on other pages since the last count.
            int selectedCount = 0;
            for (int i = 0; i < Utility.mSelectTemp.size(); i++) {
                if (Utility.mSelectTemp.valueAt(i)) {
                    selectedCount++;
                }
            }
            selected = selectedCount;
            pagerPosition = position;
            // For example, on index 2 of 5 images with count 0 the title reads "3 / 5", and with
            // count 3 and two ticks it reads "2 / 3".
            if (count == 0) {
                textView.setText((pagerPosition + 1) + " / " + urls.length);
            } else {
                textView.setText(selected + " / " + count);
            }
            Log.d("ShowSelectImageActivity",
                    "Utility.mSelectTemp.size():" + Utility.mSelectTemp.size());
            Log.d("ShowSelectImageActivity", "urls.length:" + urls.length);
            // Moves the checkbox to the stored flag for the new page. If the state differs,
            // setChecked fires the checkbox listener, which stores the same flag again and sends
            // the broadcast.
            if (Utility.mSelectTemp != null
                    && Utility.mSelectTemp.size() <= urls.length) {
                right_cb.setChecked(Utility.mSelectTemp.get(pagerPosition));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void initVar() {
        mCustomProgressDialog = LoadProgress.createDialog(this);
        mCustomProgressDialog.setCancelable(false);
        // "now" is 1-based: now=3 opens index 2, and a missing extra gives index 0.
        pagerPosition = getIntent().getIntExtra("now", 1) - 1;
        count = getIntent().getIntExtra("count", 0);
        Log.d("TAG", "pagerPosition = " + pagerPosition);
    }

    private void loadData() {
        mCustomImagePager.setOnPageChangeListener(onPageChange);
        if (mSavedInstanceState != null) {
            // A saved state takes precedence over the "now" extra.
            pagerPosition = mSavedInstanceState.getInt(STATE_POSITION);
        }
        mCustomImagePager.setCurrentItem(pagerPosition);
    }

    private void initView() {
        mCustomImagePager = (CustomImagePager) findViewById(R.id.activity_showimage_imagepager);
        textView = (TextView) findViewById(R.id.tv_title);
        if (count == 0) {
            textView.setText((pagerPosition + 1) + " / " + urls.length);
        } else {
            int selectedCount = 0;
            for (int i = 0; i < Utility.mSelectTemp.size(); i++) {
                if (Utility.mSelectTemp.valueAt(i)) {
                    selectedCount++;
                }
            }
            selected = selectedCount;
            textView.setText(selected + " / " + count);
        }
        right_cb = (CheckBox) findViewById(R.id.right_cb);
        right_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The flag is stored before recounting, so the count includes this change.
                Utility.mSelectTemp.put(pagerPosition, isChecked);
                int selectedCount = 0;
                for (int i = 0; i < Utility.mSelectTemp.size(); i++) {
                    if (Utility.mSelectTemp.valueAt(i)) {
                        selectedCount++;
                    }
                }
                selected = selectedCount;
                // Over the limit, the tick is undone. For example, with count 3 and three already
                // ticked, ticking a fourth gives 4 > 3, so the box is unchecked, the flag is
                // reset, a toast says at most 3 images may be chosen, and the title shows "3 / 3".
                // setChecked(false) re-enters this listener with false before the explicit put
                // below.
                if (selected > count) {
                    right_cb.setChecked(false);
                    Toast.makeText(ShowSelectImageActivity.this,
                            "最多选择" + count + "张图片", Toast.LENGTH_LONG).show();
                    Utility.mSelectTemp.put(pagerPosition, false);
                    textView.setText(count + " / " + count);
                } else {
                    textView.setText(selected + " / " + count);
                }
                // Sent after every change, including one that was reverted, with "isSelf" set to
                // 3.
                Intent intent = new Intent("cn.cqspw.photo.select");
                intent.putExtra("isSelf", 3);
                sendBroadcast(intent);
            }
        });
        if (Utility.mSelectTemp != null
                && Utility.mSelectTemp.size() <= urls.length) {
            right_cb.setChecked(Utility.mSelectTemp.get(pagerPosition));
        }
        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Configures the global ImageLoader instance that the page fragments load through. It uses
        // lowered thread priority, MD5-based disk cache file names, and LIFO ordering so the most
        // recently requested image loads first.
        builder = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(builder.build());

        mCustomImagePager.setAdapter(new ImagePagerAdapter(
                getSupportFragmentManager(), urls));
    }

    @Override
    protected void onDestroy() {
        // The dialog was created in initVar, so it exists once onCreate has run.
        mCustomProgressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Creates one ImageDetailFragment per URL. FragmentStatePagerAdapter may destroy off-screen
     * fragments and recreate them later through getItem.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public String[] urls = null;

        public ImagePagerAdapter(FragmentManager fm, String[] urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.length;
        }

        @Override
        public Fragment getItem(int position) {

            String url = urls[position];
            return ImageDetailFragment.newInstance(url);
        }
    }
}
