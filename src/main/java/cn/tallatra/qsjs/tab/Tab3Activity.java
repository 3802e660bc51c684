/*
 * Shows the user's own profile page and sends taps on its rows to other screens. Views are bound
 * by id through @Inject, and those marked click = true send taps to onClick, which branches on the
 * view id and reads userInfo fields. Each onResume first sets the title's right text and the vip
 * container from the cached userInfo.stat, then asks for fresh user data. On success the data is
 * copied into userInfo and saved, then drawn into the nickname, avatar, store name, vip badge, buy
 * button and end-time text. onClick therefore acts on whatever the last successful refresh stored.
 */
package cn.tallatra.qsjs.tab;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.util.ImageUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.mine.AboutUsActivity;
import cn.tallatra.qsjs.activity.mine.FeedBackActivity;
import cn.tallatra.qsjs.activity.mine.PersonalDataActivity;
import cn.tallatra.qsjs.activity.mine.SettingActivity;
import cn.tallatra.qsjs.activity.mine.TrainHallActivity;
import cn.tallatra.qsjs.activity.mine.TransactionDetailsActivity;
import cn.tallatra.qsjs.activity.shop.BuyMembershipActivity;
import cn.tallatra.qsjs.activity.shop.OpenMembershipActivity;
import cn.tallatra.qsjs.activity.shop.ShopActivity;
import cn.tallatra.qsjs.bean.UserBean;
import cn.tallatra.qsjs.request.UserRequest;
import cn.tallatra.qsjs.util.PopCodeWindowUtil;

@Inject(value = R.layout.a_mine)
public class Tab3Activity extends ClickActivity {

    /**
     * The title bar view. Its right-hand area gets its own listener in init because it is not one
     * of the click = true fields.
     */
    @Inject(value = R.id.base_title)
    private BaseTitleView baseTitleView;
    // 门店名称
    @Inject(click = true, value = R.id.storeName)
    private TextView tv_storeName;
    // 昵称
    @Inject(value = R.id.nick)
    private TextView tv_nick;
    // 过期时间
    @Inject(value = R.id.endTime)
    private TextView tv_endTime;
    // 容器 vip标识
    @Inject(value = R.id.vip_container)
    private LinearLayout ll_vip_container;
    // 购买会员
    @Inject(click = true, value = R.id.buy_vip)
    private ImageView iv_buy_vip;
    // 个人资料容器
    @Inject(click = true, value = R.id.personal_data_container)
    private LinearLayout ll_personal_data_container;
    // 交易明细
    @Inject(click = true, value = R.id.trade_container)
    private LinearLayout ll_trade_container;
    // 意见反馈容器
    @Inject(click = true, value = R.id.feed_back_container)
    private LinearLayout ll_feed_back_container;
    // 关于我们容器
    @Inject(click = true, value = R.id.about_us_container)
    private LinearLayout ll_about_us_container;
    // 设置容器
    @Inject(click = true, value = R.id.setting_container)
    private LinearLayout ll_setting_container;
    // 默认头像和照片
    // 联系助手容器
    @Inject(click = true, value = R.id.code_container)
    private LinearLayout ll_code_container;
    /**
     * Keeps its layout image unless a refresh returns a non-empty avatar, which is then loaded
     * into it as a round image.
     */
    @Inject(value = R.id.default_head)
    private ImageView iv_default_head;
    /**
     * Shown only when the refreshed vipStat is 1 or 3, and hidden for any other value.
     */
    @Inject(value = R.id.vip)
    private ImageView iv_vip;

    @Override
    protected void init() {
        // Tapping the right side of the title bar opens TrainHallActivity.
        baseTitleView.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2Activity(TrainHallActivity.class);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.storeName://商店
                // The store id is handed to ShopActivity through a static field rather than the
                // intent, so it must be assigned before the jump.
                ShopActivity.id = userInfo.storeId;
                jump2Activity(ShopActivity.class);
                break;
            case R.id.buy_vip:// 购买会员
                // The first condition wins when both could match: stat 3 with vipStat 2 goes to
                // BuyMembershipActivity. A combination that matches neither, such as stat 1 with
                // vipStat 0, does nothing on tap.
                if (userInfo.stat == 2 || userInfo.vipStat == 1 ||
                        userInfo.vipStat == 2 || userInfo.vipStat == 3) {
                    // A static flag set before the jump, in the same way as ShopActivity.id.
                    BuyMembershipActivity.isFromIndex = true;
                    jump2Activity(BuyMembershipActivity.class);
                } else if (userInfo.stat == 3 || userInfo.vipStat == 4
                        || userInfo.vipStat == 5 || userInfo.vipStat == 6) {
                    jump2Activity(OpenMembershipActivity.class);
                }
                break;
            case R.id.personal_data_container:// 个人资料
                jump2Activity(PersonalDataActivity.class);
                break;
            case R.id.trade_container:// 交易明细
                jump2Activity(TransactionDetailsActivity.class);
                break;
            case R.id.feed_back_container:// 意见反馈
                jump2Activity(FeedBackActivity.class);
                break;
            case R.id.about_us_container:// 关于我们
                jump2Activity(AboutUsActivity.class);
                break;
            case R.id.setting_container:// 设置
                jump2Activity(SettingActivity.class);
                break;
            case R.id.code_container:// 联系助手
                // Shows the contact pop-up from a shared singleton, passing this activity as its
                // host.
                PopCodeWindowUtil.getInstance().showPopWin(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the cached stat because the request below is asynchronous. stat is also not among
        // the fields copied in onSuccess, so a refresh never changes what this check sees. Only
        // stat 1 hides both views; any other value shows them.
        if (userInfo.stat == 1) {
            baseTitleView.getNavRightText().setVisibility(View.GONE);
            ll_vip_container.setVisibility(View.GONE);
        } else {
            baseTitleView.getNavRightText().setVisibility(View.VISIBLE);
            ll_vip_container.setVisibility(View.VISIBLE);
        }
        // Requesting on every resume lets changes made on other screens, such as personal data,
        // appear when the user comes back.
        getUserInfo();
    }

    // 用户信息
    private void getUserInfo() {
        // onError is empty, so a failed request leaves userInfo and every view as they were.
        UserRequest ur = new UserRequest(mContext, new BaseRequest.CallBack<UserBean>() {

            @Override
            public void onSuccess(final UserBean obj) {
                // 个人资料
                userInfo.uid = obj.getUid();
                userInfo.phone = obj.getPhone();
                userInfo.nick = obj.getNick();
                userInfo.avatar = obj.getAvatar();
                userInfo.birthday = obj.getBirthday();
                userInfo.gender = obj.getGender();
                userInfo.stature = obj.getStature();
                userInfo.weight = obj.getWeight();
                userInfo.endTime = obj.getEndTime();
                userInfo.storeId = obj.getStoreId();
                userInfo.storeName = obj.getStoreName();
                userInfo.vipStat = obj.getVipStat();
                userInfo.isPushAlert = obj.isPushAlert();
                userInfo.time = obj.getTime();
                userInfo.newMsgNum = obj.getNewMsgNum();
                userInfo.weixin = obj.getWeixin();
                userInfo.weixinQr = obj.getWeixinQr();
                userInfo.rongToken = obj.getRongToken();
                // Saving happens before the view updates below, so an exception while drawing does
                // not lose the fresh data.
                userInfo.save();
                // 昵称
                tv_nick.setText(obj.getNick());
                // 默认头像和照片
                if (StringUtil.isNotEmpty(obj.getAvatar())) {
                    // An empty avatar skips loading and leaves whatever the image view already
                    // shows.
                    ImageUtil.loadRound2Image(Tab3Activity.this, obj.getAvatar(), iv_default_head, ImageUtil.ImageType.ImageTypeSmall);
                }
                // 门店名称
                tv_storeName.setText(StringUtil.toString(obj.getStoreName()));
                // 会员标识
                if (obj.getVipStat() == 1 || obj.getVipStat() == 3) {
                    iv_vip.setVisibility(View.VISIBLE);
                } else {
                    iv_vip.setVisibility(View.GONE);
                }
                // userInfo.vipStat was just set from obj, so this reads the same value as the
                // badge check. vipStat 4 to 6 gives the buy image with a trial-end text, and 1 to
                // 3 gives the renewal image with an expiry text; for example, vipStat 2 shows
                // renewal but no badge. Any other value leaves the button image and the end-time
                // text unchanged.
                if (userInfo.vipStat == 4 || userInfo.vipStat == 5
                        || userInfo.vipStat == 6) {
                    iv_buy_vip.setImageResource(R.mipmap.btn_buy_vip);
                    tv_endTime.setText("于 " + StringUtil.toString(obj.getEndTime()) + " 结束试用");
                } else if (userInfo.vipStat == 1 || userInfo.vipStat == 2
                        || userInfo.vipStat == 3) {
                    iv_buy_vip.setImageResource(R.mipmap.btn_renewal_vip);
                    tv_endTime.setText("于 " + StringUtil.toString(obj.getEndTime()) + " 到期");
                }
            }

            @Override
            public void onError(int code, Object msg) {

            }
        });
        ur.getUserInfo();
    }
}
