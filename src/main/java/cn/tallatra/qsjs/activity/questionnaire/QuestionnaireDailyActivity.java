/*
 * Runs a daily-routine questionnaire screen that asks for wake and sleep times, what and where
 * each meal is eaten, snacks, drinks and whether there is an extra meal, and sends all the answers
 * to the server in one request. onClick dispatches each tap by view id: option views go to their
 * group's toggle method along with the label to record, and that method adds or removes the label
 * in the group's string list and restyles the view. For the 其他 option of a group, the toggle
 * method also shows, or hides and empties, a free-text field. init must run before any option tap,
 * because it creates the label lists and registers each group's views, which the toggle methods
 * look up by reference. A tap on the title bar's right area calls doSubmit, which joins each group
 * into a comma-separated string with the free text last, checks the required answers, and after a
 * confirm dialog posts everything to "infoApp/submitInfo".
 */
package cn.tallatra.qsjs.activity.questionnaire;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.DateTimePicker;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 日常生活问卷调查（三餐及作息调查问卷）
 */
@Inject(value = R.layout.a_questionnaire_daily, back = true)
public class QuestionnaireDailyActivity extends ClickActivity {

    /**
     * Only its right-hand layout is used here: init makes a tap on it call doSubmit, so it acts as
     * the form's submit button.
     */
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;

    /**
     * Tapping it opens DateTimePicker.selectTime with this view as the target. doSubmit reads this
     * view's displayed text as the wake-up answer and stops with a toast while that text is empty.
     */
    @Inject(click = true, value = R.id.getUpTime)
    private TextView tv_getUpTime;

    /**
     * Works like tv_getUpTime for the bedtime answer, with "23:00" passed to the picker as the
     * preset.
     */
    @Inject(click = true, value = R.id.sleepTime)
    private TextView tv_sleepTime;

    /**
     * Breakfast-place group: init registers these five views in breakfastPlaceViewList, and
     * clickBreakfastPlaceView toggles them, recording their labels in breakfastPlaceList. Several
     * places may be on at once.
     */
    @Inject(click = true, value = R.id.breakfastPlace1)
    private TextView tv_breakfastPlace1;  // ［早餐地点：家里]

    @Inject(click = true, value = R.id.breakfastPlace2)
    private TextView tv_breakfastPlace2;  // ［早餐地点：公司]

    @Inject(click = true, value = R.id.breakfastPlace3)
    private TextView tv_breakfastPlace3;  // ［早餐地点：车上]

    @Inject(click = true, value = R.id.breakfastPlace4)
    private TextView tv_breakfastPlace4;  // ［早餐地点：路上]

    @Inject(click = true, value = R.id.breakfastPlace_other)
    private TextView tv_breakfastPlace_other;  // ［早餐地点：其他]

    /**
     * Only shown while 其他 is on; turning 其他 off hides it and empties it. doSubmit appends its text
     * after the chosen place labels, so it is always the last item of breakfastPlace.
     */
    @Inject(value = R.id.other_breakfastPlace)
    private EditText et_other_breakfastPlace;   // ［早餐地点：其他->具体]

    /**
     * Breakfast-content group: a multi-select of seven views registered in breakfastViewList and
     * toggled by clickBreakfastView.
     */
    @Inject(click = true, value = R.id.breakfast1)
    private TextView tv_breakfast1;  // ［早餐内容：鸡蛋]

    @Inject(click = true, value = R.id.breakfast2)
    private TextView tv_breakfast2;  // ［早餐内容：牛奶]

    @Inject(click = true, value = R.id.breakfast3)
    private TextView tv_breakfast3;  // ［早餐内容：面食]

    @Inject(click = true, value = R.id.breakfast4)
    private TextView tv_breakfast4;  // ［早餐内容：面包]

    @Inject(click = true, value = R.id.breakfast5)
    private TextView tv_breakfast5;  // ［早餐内容：油炸类]

    @Inject(click = true, value = R.id.breakfast6)
    private TextView tv_breakfast6;  // ［早餐内容：粥]

    @Inject(click = true, value = R.id.breakfast_other)
    private TextView tv_breakfast_other;  // ［早餐内容：其他]

    /**
     * Free text for breakfast 其他. clickBreakfastView shows and clears it, and doSubmit appends it
     * last to breakfast.
     */
    @Inject(value = R.id.other_breakfast)
    private EditText et_other_breakfast;   // ［早餐内容：其他->具体]

    /**
     * Lunch-place group, built like the breakfast-place group and toggled by clickLunchPlaceView
     * into lunchPlaceList.
     */
    @Inject(click = true, value = R.id.lunchPlace1)
    private TextView tv_lunchPlace1;   // ［午餐地点：家里]

    @Inject(click = true, value = R.id.lunchPlace2)
    private TextView tv_lunchPlace2;   // ［午餐地点：公司]

    @Inject(click = true, value = R.id.lunchPlace3)
    private TextView tv_lunchPlace3;   // ［午餐地点：车上]

    @Inject(click = true, value = R.id.lunchPlace4)
    private TextView tv_lunchPlace4;    // ［午餐地点：路上]

    @Inject(click = true, value = R.id.lunchPlace_other)
    private TextView tv_lunchPlace_other;  // ［午餐地点：其他]

    @Inject(value = R.id.other_lunchPlace)
    private EditText et_other_lunchPlace;   // ［午餐地点：其他->具体]

    /**
     * Lunch-content group of seven views, toggled by clickLunchView into lunchList.
     */
    @Inject(click = true, value = R.id.lunch1)
    private TextView tv_lunch1;    // ［午餐内容：米饭]

    @Inject(click = true, value = R.id.lunch2)
    private TextView tv_lunch2;    // ［午餐内容：炒菜]

    @Inject(click = true, value = R.id.lunch3)
    private TextView tv_lunch3;    // ［午餐内容：快餐]

    @Inject(click = true, value = R.id.lunch4)
    private TextView tv_lunch4;    // ［午餐内容：水果]

    @Inject(click = true, value = R.id.lunch5)
    private TextView tv_lunch5;    // ［午餐内容：面食]

    @Inject(click = true, value = R.id.lunch6)
    private TextView tv_lunch6;    // ［午餐内容：肉类]

    @Inject(click = true, value = R.id.lunch_other)
    private TextView tv_lunch_other;    // ［午餐内容：其他]

    @Inject(value = R.id.other_lunch)
    private EditText et_other_lunch;    // ［午餐内容：其他（具体）]

    /**
     * Dinner-place group of five views, toggled by clickDinnerPlaceView into dinnerPlaceList.
     */
    @Inject(click = true, value = R.id.dinnerPlace1)
    private TextView tv_dinnerPlace1;  // ［晚餐地点：家里]

    @Inject(click = true, value = R.id.dinnerPlace2)
    private TextView tv_dinnerPlace2;  // ［晚餐地点：公司]

    @Inject(click = true, value = R.id.dinnerPlace3)
    private TextView tv_dinnerPlace3; // ［晚餐地点：车上]

    @Inject(click = true, value = R.id.dinnerPlace4)
    private TextView tv_dinnerPlace4;  // ［晚餐地点：路上]

    @Inject(click = true, value = R.id.dinnerPlace_other)
    private TextView tv_dinnerPlace_other;  // ［晚餐地点：其他]

    @Inject(value = R.id.other_dinnerPlace)
    private EditText et_other_dinnerPlace;   // ［晚餐地点：其他->具体]

    /**
     * Dinner-content group, the largest: nine views including dinner_other, toggled by
     * clickDinnerView into dinnerList.
     */
    @Inject(click = true, value = R.id.dinner1)
    private TextView tv_dinner1;  // ［晚餐内容：鸡蛋]

    @Inject(click = true, value = R.id.dinner2)
    private TextView tv_dinner2;  // ［晚餐内容：沙拉]

    @Inject(click = true, value = R.id.dinner3)
    private TextView tv_dinner3;  // ［晚餐内容：面食]

    @Inject(click = true, value = R.id.dinner4)
    private TextView tv_dinner4;  // ［晚餐内容：米饭]

    /**
     * 不吃 is an ordinary multi-select label here. clickDinnerView does not turn the other dinner
     * options off when it is chosen.
     */
    @Inject(click = true, value = R.id.dinner5)
    private TextView tv_dinner5;  // ［晚餐内容：不吃]

    @Inject(click = true, value = R.id.dinner6)
    private TextView tv_dinner6;  // ［晚餐内容：粥]

    @Inject(click = true, value = R.id.dinner7)
    private TextView tv_dinner7;  // ［晚餐内容：炒菜]

    @Inject(click = true, value = R.id.dinner8)
    private TextView tv_dinner8;  // ［晚餐内容：水果]

    @Inject(click = true, value = R.id.dinner_other)
    private TextView tv_dinner_other;   // ［晚餐内容：其他]

    @Inject(value = R.id.other_dinner)
    private EditText et_other_dinner;    // ［晚餐内容：其他-具体]

    /**
     * Snack group of eight views, toggled by clickSnackView into snackList. Unlike the meal
     * groups, doSubmit treats this answer as optional.
     */
    @Inject(click = true, value = R.id.snack1)
    private TextView tv_snack1;  // ［加餐内容：饼干]

    @Inject(click = true, value = R.id.snack2)
    private TextView tv_snack2;  // ［加餐内容：薯片]

    @Inject(click = true, value = R.id.snack3)
    private TextView tv_snack3; // ［加餐内容：油炸]

    @Inject(click = true, value = R.id.snack4)
    private TextView tv_snack4;  // ［加餐内容：水果]

    @Inject(click = true, value = R.id.snack5)
    private TextView tv_snack5;  // ［加餐内容：干果]

    @Inject(click = true, value = R.id.snack6)
    private TextView tv_snack6;  // ［加餐内容：肉串]

    @Inject(click = true, value = R.id.snack7)
    private TextView tv_snack7;  // ［加餐内容：烧烤]

    @Inject(click = true, value = R.id.snack_other)
    private TextView tv_snack_other;  // ［加餐内容：其他]

    @Inject(value = R.id.other_snack)
    private EditText et_other_snack;   // ［加餐内容：其他-具体]

    /**
     * Drink group of seven views, toggled by clickDrinkView into drinkList; also optional in
     * doSubmit.
     */
    @Inject(click = true, value = R.id.drink1)
    private TextView tv_drink1;  // ［饮料内容：汽水]

    @Inject(click = true, value = R.id.drink2)
    private TextView tv_drink2;  // ［饮料内容：果汁]

    @Inject(click = true, value = R.id.drink3)
    private TextView tv_drink3;  // ［饮料内容：牛奶]

    @Inject(click = true, value = R.id.drink4)
    private TextView tv_drink4;  // ［饮料内容：豆浆]

    @Inject(click = true, value = R.id.drink5)
    private TextView tv_drink5;  // ［饮料内容：奶茶]

    @Inject(click = true, value = R.id.drink6)
    private TextView tv_drink6;  // ［饮料内容：茶]

    @Inject(click = true, value = R.id.drink_other)
    private TextView tv_drink_other;  // ［饮料内容：其他]

    @Inject(value = R.id.other_drink)
    private EditText et_other_drink;   // ［饮料内容：其他-具体]

    /**
     * extraMeal_no and extraMeal_has form a single-choice pair handled directly in onClick, with
     * no list. The chosen button takes the selected style and the other takes the unselected
     * style.
     */
    @Inject(click = true, value = R.id.extraMeal_no)
    private Button extraMeal_no;  // 无

    @Inject(click = true, value = R.id.extraMeal_has)
    private Button extraMeal_has;  // 有

    /**
     * Selected labels for each group, in tap order, created by init. Each label appears at most
     * once, because the toggle methods add only after a contains check and otherwise remove. The
     * 其他 option is held in these lists as the "&" marker.
     */
    private List<String> breakfastList;
    private List<String> breakfastPlaceList;
    private List<String> lunchList;
    private List<String> lunchPlaceList;
    private List<String> dinnerList;
    private List<String> dinnerPlaceList;
    private List<String> snackList;
    private List<String> drinkList;
    /**
     * Each group's views as registered by init. The toggle methods match the tapped view against
     * these by reference, so a view left out of its list would not react to taps.
     */
    private List<TextView> breakfastViewList;
    private List<TextView> breakfastPlaceViewList;
    private List<TextView> lunchViewList;
    private List<TextView> lunchPlaceViewList;
    private List<TextView> dinnerViewList;
    private List<TextView> dinnerPlaceViewList;
    private List<TextView> snackViewList;
    private List<TextView> drinkViewList;

    /**
     * Joined answers that doSubmit builds and the confirm listener reads when the dialog's confirm
     * is tapped. The "" starting values are always overwritten before that read.
     */
    private String breakfast = "";
    private String breakfastPlace = "";
    private String lunch = "";
    private String lunchPlace = "";
    private String dinner = "";
    private String dinnerPlace = "";
    private String snack = "";
    private String drink = "";
    /**
     * Starts as 无, so leaving both extra-meal buttons untouched sends 无. onClick sets it to 有, or
     * back to 无.
     */
    private String extraMeal = "无";   // 有无加餐

    /**
     * Routes each tap by view id. Option views call their group's toggle method with the label to
     * record. Every 其他 view passes "&" instead of a label, and the toggle method treats that as
     * the switch for the group's free-text field. The ids handled here are exactly those of the
     * fields injected with click = true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.getUpTime:        // 起床时间
                // The fourth argument is the preset time shown in the picker, and tv_getUpTime is
                // the view tied to the result. doSubmit takes the answer from that view's text.
                DateTimePicker.selectTime(this, false, "起床时间", "07:00", tv_getUpTime);
                break;
            case R.id.sleepTime:        // 睡觉时间
                DateTimePicker.selectTime(this, false, "睡觉时间", "23:00", tv_sleepTime);
                break;
            // Labels are passed as the exact strings that appear in the submitted value, so
            // changing a label here changes what the server receives.
            case R.id.breakfastPlace1:  // 早餐地点:家里
                clickBreakfastPlaceView(tv_breakfastPlace1, "家里");
                break;
            case R.id.breakfastPlace2:  // 早餐地点:公司
                clickBreakfastPlaceView(tv_breakfastPlace2, "公司");
                break;
            case R.id.breakfastPlace3:  // 早餐地点:车上
                clickBreakfastPlaceView(tv_breakfastPlace3, "车上");
                break;
            case R.id.breakfastPlace4:  // 早餐地点:路上
                clickBreakfastPlaceView(tv_breakfastPlace4, "路上");
                break;
            case R.id.breakfastPlace_other:  // 早餐地点:其他
                // "&" stands for 其他 in breakfastPlaceList. It is never sent, since doSubmit
                // skips it in the join.
                clickBreakfastPlaceView(tv_breakfastPlace_other, "&");   // 用特殊符号“&”暂作标识
                break;
            // Breakfast content goes through clickBreakfastView. The same label in two groups,
            // such as 牛奶 here and in drinks, is kept in separate lists, and the two do not
            // interact.
            case R.id.breakfast1: // 早餐内容:鸡蛋
                clickBreakfastView(tv_breakfast1, "鸡蛋");
                break;
            case R.id.breakfast2: // 早餐内容:牛奶
                clickBreakfastView(tv_breakfast2, "牛奶");
                break;
            case R.id.breakfast3: // 早餐内容:面食
                clickBreakfastView(tv_breakfast3, "面食");
                break;
            case R.id.breakfast4: // 早餐内容:面包
                clickBreakfastView(tv_breakfast4, "面包");
                break;
            case R.id.breakfast5: // 早餐内容:油炸类
                clickBreakfastView(tv_breakfast5, "油炸类");
                break;
            case R.id.breakfast6: // 早餐内容:粥
                clickBreakfastView(tv_breakfast6, "粥");
                break;
            case R.id.breakfast_other:  // 早餐内容:其他
                clickBreakfastView(tv_breakfast_other, "&");   // 用特殊符号“&”暂作标识
                break;
            // Lunch place shares its four labels with the breakfast and dinner place groups but
            // has its own list, so choosing 家里 here does not select it for any other meal.
            case R.id.lunchPlace1: // 午餐地点:家里
                clickLunchPlaceView(tv_lunchPlace1, "家里");
                break;
            case R.id.lunchPlace2: // 午餐地点:公司
                clickLunchPlaceView(tv_lunchPlace2, "公司");
                break;
            case R.id.lunchPlace3: // 午餐地点:车上
                clickLunchPlaceView(tv_lunchPlace3, "车上");
                break;
            case R.id.lunchPlace4: // 午餐地点:路上
                clickLunchPlaceView(tv_lunchPlace4, "路上");
                break;
            case R.id.lunchPlace_other: // 午餐地点:其他
                clickLunchPlaceView(tv_lunchPlace_other, "&");
                break;
            case R.id.lunch1: // 午餐内容:米饭
                clickLunchView(tv_lunch1, "米饭");
                break;
            case R.id.lunch2: // 午餐内容:炒菜
                clickLunchView(tv_lunch2, "炒菜");
                break;
            case R.id.lunch3: // 午餐内容:快餐
                clickLunchView(tv_lunch3, "快餐");
                break;
            case R.id.lunch4: // 午餐内容:水果
                clickLunchView(tv_lunch4, "水果");
                break;
            case R.id.lunch5: // 午餐内容:面食
                clickLunchView(tv_lunch5, "面食");
                break;
            case R.id.lunch6: // 午餐内容:肉类
                clickLunchView(tv_lunch6, "肉类");
                break;
            case R.id.lunch_other: // 午餐内容:其他
                clickLunchView(tv_lunch_other, "&");
                break;
            case R.id.dinnerPlace1: // 晚餐地点:家里
                clickDinnerPlaceView(tv_dinnerPlace1, "家里");
                break;
            case R.id.dinnerPlace2: // 晚餐地点:公司
                clickDinnerPlaceView(tv_dinnerPlace2, "公司");
                break;
            case R.id.dinnerPlace3: // 晚餐地点:车上
                clickDinnerPlaceView(tv_dinnerPlace3, "车上");
                break;
            case R.id.dinnerPlace4: // 晚餐地点:路上
                clickDinnerPlaceView(tv_dinnerPlace4, "路上");
                break;
            case R.id.dinnerPlace_other: // 晚餐地点:其他
                clickDinnerPlaceView(tv_dinnerPlace_other, "&");
                break;
            // Dinner content has its own 鸡蛋, 面食 and 米饭 entries; tapping them has no effect on the
            // breakfast or lunch lists.
            case R.id.dinner1: // 晚餐内容:鸡蛋
                clickDinnerView(tv_dinner1, "鸡蛋");
                break;
            case R.id.dinner2: // 晚餐内容:沙拉
                clickDinnerView(tv_dinner2, "沙拉");
                break;
            case R.id.dinner3: // 晚餐内容:面食
                clickDinnerView(tv_dinner3, "面食");
                break;
            case R.id.dinner4: // 晚餐内容:米饭
                clickDinnerView(tv_dinner4, "米饭");
                break;
            case R.id.dinner5: // 晚餐内容:不吃
                clickDinnerView(tv_dinner5, "不吃");
                break;
            case R.id.dinner6: // 晚餐内容:粥
                clickDinnerView(tv_dinner6, "粥");
                break;
            case R.id.dinner7: // 晚餐内容:炒菜
                clickDinnerView(tv_dinner7, "炒菜");
                break;
            case R.id.dinner8: // 晚餐内容:水果
                clickDinnerView(tv_dinner8, "水果");
                break;
            case R.id.dinner_other: // 晚餐内容:其他
                clickDinnerView(tv_dinner_other, "&");
                break;
            // Snack labels feed snackList. The extra-meal buttons below do not enable or disable
            // these options, so snacks are sent whatever extraMeal holds.
            case R.id.snack1: // 加餐内容:饼干
                clickSnackView(tv_snack1, "饼干");
                break;
            case R.id.snack2: // 加餐内容:薯片
                clickSnackView(tv_snack2, "薯片");
                break;
            case R.id.snack3: // 加餐内容:油炸
                clickSnackView(tv_snack3, "油炸");
                break;
            case R.id.snack4: // 加餐内容:水果
                clickSnackView(tv_snack4, "水果");
                break;
            case R.id.snack5: // 加餐内容:干果
                clickSnackView(tv_snack5, "干果");
                break;
            case R.id.snack6: // 加餐内容:肉串
                clickSnackView(tv_snack6, "肉串");
                break;
            case R.id.snack7: // 加餐内容:烧烤
                clickSnackView(tv_snack7, "烧烤");
                break;
            case R.id.snack_other: // 加餐内容:其他
                clickSnackView(tv_snack_other, "&");
                break;
            case R.id.drink1: // 饮料内容:汽水
                clickDrinkView(tv_drink1, "汽水");
                break;
            case R.id.drink2: // 饮料内容:果汁
                clickDrinkView(tv_drink2, "果汁");
                break;
            case R.id.drink3: // 饮料内容:牛奶
                clickDrinkView(tv_drink3, "牛奶");
                break;
            case R.id.drink4: // 饮料内容:豆浆
                clickDrinkView(tv_drink4, "豆浆");
                break;
            case R.id.drink5: // 饮料内容:奶茶
                clickDrinkView(tv_drink5, "奶茶");
                break;
            case R.id.drink6: // 饮料内容:茶
                clickDrinkView(tv_drink6, "茶");
                break;
            case R.id.drink_other: // 饮料内容:其他
                clickDrinkView(tv_drink_other, "&");
                break;
            // Both buttons are styled in one step, so exactly one of the pair shows the selected
            // style. Tapping the already selected button just repeats the same state.
            case R.id.extraMeal_has:  // 加餐
                extraMeal = "有";
                extraMeal_has.setTextColor(Color.parseColor("#ffffff"));
                extraMeal_has.setBackgroundColor(Color.parseColor("#2b2b2b"));
                extraMeal_no.setTextColor(Color.parseColor("#7e7e7e"));
                extraMeal_no.setBackgroundColor(Color.parseColor("#eeeeee"));
                break;
            // Mirror of the case above; it restores the state that matches the field's starting
            // value 无.
            case R.id.extraMeal_no:  // 无加餐
                extraMeal = "无";
                extraMeal_has.setTextColor(Color.parseColor("#7e7e7e"));
                extraMeal_has.setBackgroundColor(Color.parseColor("#eeeeee"));
                extraMeal_no.setTextColor(Color.parseColor("#ffffff"));
                extraMeal_no.setBackgroundColor(Color.parseColor("#2b2b2b"));
                break;
            // Any id not listed above is ignored.
            default:
                break;
        }
    }

    /**
     * Prepares the state the click handlers rely on; an option tap before this runs would reach a
     * null list. The label lists start empty, and each view list is filled in field order with its
     * 其他 view last.
     */
    @Override
    protected void init() {
        // 确定按钮事件
        baseTitleView.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSubmit();

            }
        });

        // The null checks only guard creation; until this point these fields are null.
        if (breakfastList == null) {
            breakfastList = new ArrayList<>();
        }
        if (breakfastPlaceList == null) {
            breakfastPlaceList = new ArrayList<>();
        }
        if (lunchList == null) {
            lunchList = new ArrayList<>();
        }
        if (lunchPlaceList == null) {
            lunchPlaceList = new ArrayList<>();
        }
        if (dinnerList == null) {
            dinnerList = new ArrayList<>();
        }
        if (dinnerPlaceList == null) {
            dinnerPlaceList = new ArrayList<>();
        }
        if (snackList == null) {
            snackList = new ArrayList<>();
        }
        if (drinkList == null) {
            drinkList = new ArrayList<>();
        }

        // The order within a view list does not affect the answer order, which follows taps. The
        // list only decides which views the toggle method will accept.
        if (breakfastViewList == null) {
            breakfastViewList = new ArrayList<>();
        }
        breakfastViewList.add(tv_breakfast1);
        breakfastViewList.add(tv_breakfast2);
        breakfastViewList.add(tv_breakfast3);
        breakfastViewList.add(tv_breakfast4);
        breakfastViewList.add(tv_breakfast5);
        breakfastViewList.add(tv_breakfast6);
        breakfastViewList.add(tv_breakfast_other);

        if (breakfastPlaceViewList == null) {
            breakfastPlaceViewList = new ArrayList<>();
        }
        breakfastPlaceViewList.add(tv_breakfastPlace1);
        breakfastPlaceViewList.add(tv_breakfastPlace2);
        breakfastPlaceViewList.add(tv_breakfastPlace3);
        breakfastPlaceViewList.add(tv_breakfastPlace4);
        breakfastPlaceViewList.add(tv_breakfastPlace_other);

        if (lunchViewList == null) {
            lunchViewList = new ArrayList<>();
        }
        lunchViewList.add(tv_lunch1);
        lunchViewList.add(tv_lunch2);
        lunchViewList.add(tv_lunch3);
        lunchViewList.add(tv_lunch4);
        lunchViewList.add(tv_lunch5);
        lunchViewList.add(tv_lunch6);
        lunchViewList.add(tv_lunch_other);

        if (lunchPlaceViewList == null) {
            lunchPlaceViewList = new ArrayList<>();
        }
        lunchPlaceViewList.add(tv_lunchPlace1);
        lunchPlaceViewList.add(tv_lunchPlace2);
        lunchPlaceViewList.add(tv_lunchPlace3);
        lunchPlaceViewList.add(tv_lunchPlace4);
        lunchPlaceViewList.add(tv_lunchPlace_other);

        if (dinnerViewList == null) {
            dinnerViewList = new ArrayList<>();
        }
        // Nine entries, matching the nine dinner option fields; each one must be here for its tap
        // to register.
        dinnerViewList.add(tv_dinner1);
        dinnerViewList.add(tv_dinner2);
        dinnerViewList.add(tv_dinner3);
        dinnerViewList.add(tv_dinner4);
        dinnerViewList.add(tv_dinner5);
        dinnerViewList.add(tv_dinner6);
        dinnerViewList.add(tv_dinner7);
        dinnerViewList.add(tv_dinner8);
        dinnerViewList.add(tv_dinner_other);

        if (dinnerPlaceViewList == null) {
            dinnerPlaceViewList = new ArrayList<>();
        }
        dinnerPlaceViewList.add(tv_dinnerPlace1);
        dinnerPlaceViewList.add(tv_dinnerPlace2);
        dinnerPlaceViewList.add(tv_dinnerPlace3);
        dinnerPlaceViewList.add(tv_dinnerPlace4);
        dinnerPlaceViewList.add(tv_dinnerPlace_other);

        if (snackViewList == null) {
            snackViewList = new ArrayList<>();
        }
        snackViewList.add(tv_snack1);
        snackViewList.add(tv_snack2);
        snackViewList.add(tv_snack3);
        snackViewList.add(tv_snack4);
        snackViewList.add(tv_snack5);
        snackViewList.add(tv_snack6);
        snackViewList.add(tv_snack7);
        snackViewList.add(tv_snack_other);

        if (drinkViewList == null) {
            drinkViewList = new ArrayList<>();
        }
        drinkViewList.add(tv_drink1);
        drinkViewList.add(tv_drink2);
        drinkViewList.add(tv_drink3);
        drinkViewList.add(tv_drink4);
        drinkViewList.add(tv_drink5);
        drinkViewList.add(tv_drink6);
        drinkViewList.add(tv_drink_other);
    }

    /**
     * 提交
     */
    private void doSubmit() {
        // 1.判断各项是否有填写完全
        // 1.1 起床时间 不为空
        final String getUpTime = tv_getUpTime.getText().toString();
        // Validation runs in questionnaire order and stops at the first gap with a single toast,
        // so the user sees one missing answer at a time. getUpTime and sleepTime are final locals
        // because the anonymous confirm listener below captures them.
        if (StringUtil.isEmpty(getUpTime)) {
            toast("请选择起床时间");
            return;
        }

        // 1.2 睡觉时间 不为空
        final String sleepTime = tv_sleepTime.getText().toString();
        // Same emptiness check for bedtime. No order between the two times is enforced, so a
        // bedtime earlier than the wake-up time passes.
        if (StringUtil.isEmpty(sleepTime)) {
            toast("请选择睡觉时间");
            return;
        }

        // 1.3 早餐地点
        breakfastPlace = "";
        // The "&" entry only marks that 其他 is on. It is skipped in the join, or "&" would be sent
        // as an answer. breakfastPlaceList keeps it, so a later tap on 其他 still turns it off
        // when the submit does not go ahead.
        // Options are joined in click order, so 公司 then 家里 gives "公司,家里". The empty check stands
        // for "first item". This holds because the click handlers only ever add non-empty labels.
        for (String place : breakfastPlaceList) {
            if ("&".equals(place)) {
                continue;    // 用特殊符号“&”暂作标识, 拼接时跳过
            }
            // breakfastPlace was reset to "" just before the loop. That reset matters because it
            // is a field kept from any earlier submit attempt; without it, a second attempt would
            // append to the old joined text.
            if (StringUtil.isEmpty(breakfastPlace)) {
                breakfastPlace = place;
            } else {
                breakfastPlace += "," + place;
            }
        }
        // The free text is appended even when it is the only answer. With breakfastPlaceList
        // holding just "&" and 食堂 typed, the loop yields "" and breakfastPlace becomes "食堂". The
        // text is read without checking whether 其他 is on; turning 其他 off clears the field, which
        // keeps stale text out.
        if (StringUtil.isNotEmpty(et_other_breakfastPlace.getText().toString())) {
            if (StringUtil.isEmpty(breakfastPlace)) {
                breakfastPlace = et_other_breakfastPlace.getText().toString();
            } else {
                breakfastPlace += "," + et_other_breakfastPlace.getText().toString();
            }
        }
        // Reached only when no label is chosen and the free text is empty. Having 其他 on with
        // nothing typed also counts as empty, because the marker itself is skipped.
        if (StringUtil.isEmpty(breakfastPlace)) {      //"请选择早餐地点"
            toast("请选择早餐地点");
            return;
        }

        // 1.4 早餐内容
        breakfast = "";
        // The marker is skipped as for breakfast place, this time in breakfastList.
        for (String item : breakfastList) {
            if ("&".equals(item)) {
                continue;    // 用特殊符号“&”暂作标识, 拼接时跳过
            }
            // Same first-item test as for places. breakfast was reset to "" just above, so each
            // submit rebuilds it from scratch.
            if (StringUtil.isEmpty(breakfast)) {
                breakfast = item;
            } else {
                breakfast += "," + item;
            }
        }
        // Example: tapping 牛奶, then 鸡蛋, then 其他, with 包子 typed, gives breakfastList [牛奶, 鸡蛋, &]
        // and breakfast "牛奶,鸡蛋,包子".
        if (StringUtil.isNotEmpty(et_other_breakfast.getText().toString())) {
            if (StringUtil.isEmpty(breakfast)) {
                breakfast = et_other_breakfast.getText().toString();
            } else {
                breakfast += "," + et_other_breakfast.getText().toString();
            }
        }
        // Required, like the place. A failure here leaves breakfastPlace already rebuilt, which
        // has no effect because every attempt rebuilds it.
        if (StringUtil.isEmpty(breakfast)) {      //"请选择早餐内容"
            toast("请选择早餐内容");
            return;
        }

        // 1.5 午餐地点
        lunchPlace = "";
        // The marker is skipped the same way in lunchPlaceList.
        for (String place : lunchPlaceList) {
            if ("&".equals(place)) {
                continue;    // 用特殊符号“&”暂作标识, 拼接时跳过
            }
            // Tapping a label off and on again moves it to the end of lunchPlaceList, so it also
            // moves to the end of lunchPlace.
            if (StringUtil.isEmpty(lunchPlace)) {
                lunchPlace = place;
            } else {
                lunchPlace += "," + place;
            }
        }
        if (StringUtil.isNotEmpty(et_other_lunchPlace.getText().toString())) {
            if (StringUtil.isEmpty(lunchPlace)) {
                lunchPlace = et_other_lunchPlace.getText().toString();
            } else {
                lunchPlace += "," + et_other_lunchPlace.getText().toString();
            }
        }
        // Third required answer, in the same order as the on-screen sections, so the first missing
        // answer is the one reported.
        if (StringUtil.isEmpty(lunchPlace)) {      //"请选择午餐地点"
            toast("请选择午餐地点");
            return;
        }

        // 1.6 午餐内容
        lunch = "";
        // The marker is skipped the same way in lunchList.
        for (String item : lunchList) {
            if ("&".equals(item)) {
                continue;    // 用特殊符号“&”暂作标识, 拼接时跳过
            }
            if (StringUtil.isEmpty(lunch)) {
                lunch = item;
            } else {
                lunch += "," + item;
            }
        }
        // Lunch free text always follows all the lunch labels, never sits between them, whatever
        // point 其他 was tapped at.
        if (StringUtil.isNotEmpty(et_other_lunch.getText().toString())) {
            if (StringUtil.isEmpty(lunch)) {
                lunch = et_other_lunch.getText().toString();
            } else {
                lunch += "," + et_other_lunch.getText().toString();
            }
        }
        if (StringUtil.isEmpty(lunch)) {      //"请选择午餐内容"
            toast("请选择午餐内容");
            return;
        }

        // 1.7 晚餐地点
        dinnerPlace = "";
        // The marker is skipped the same way in dinnerPlaceList.
        for (String place : dinnerPlaceList) {
            if ("&".equals(place)) {
                continue;    // 用特殊符号“&”暂作标识, 拼接时跳过
            }
            if (StringUtil.isEmpty(dinnerPlace)) {
                dinnerPlace = place;
            } else {
                dinnerPlace += "," + place;
            }
        }
        // Same free-text rule as the other groups: the typed text goes last, or stands alone if no
        // label is on.
        if (StringUtil.isNotEmpty(et_other_dinnerPlace.getText().toString())) {
            if (StringUtil.isEmpty(dinnerPlace)) {
                dinnerPlace = et_other_dinnerPlace.getText().toString();
            } else {
                dinnerPlace += "," + et_other_dinnerPlace.getText().toString();
            }
        }
        if (StringUtil.isEmpty(dinnerPlace)) {      //"请选择晚餐地点"
            toast("请选择晚餐地点");
            return;
        }

        // 1.8 晚餐内容
        dinner = "";
        // The marker is skipped the same way in dinnerList.
        for (String item : dinnerList) {
            if ("&".equals(item)) {
                continue;    // 用特殊符号“&”暂作标识, 拼接时跳过
            }
            // dinnerList holds at most nine entries, eight labels plus "&", so dinner joins at
            // most eight labels plus the free text.
            if (StringUtil.isEmpty(dinner)) {
                dinner = item;
            } else {
                dinner += "," + item;
            }
        }
        if (StringUtil.isNotEmpty(et_other_dinner.getText().toString())) {
            if (StringUtil.isEmpty(dinner)) {
                dinner = et_other_dinner.getText().toString();
            } else {
                dinner += "," + et_other_dinner.getText().toString();
            }
        }
        // Last required answer; once past this check, doSubmit always reaches the dialog.
        if (StringUtil.isEmpty(dinner)) {      //"请选择晚餐内容"
            toast("请选择晚餐内容");
            return;
        }

        // 1.9 加餐内容
        snack = "";
        // The marker is skipped the same way in snackList. There is no required check after the
        // join; an empty result becomes "无" further down.
        for (String item : snackList) {
            if ("&".equals(item)) {
                continue;    // 用特殊符号“&”暂作标识, 拼接时跳过
            }
            // snack is built like the meal answers, but no toast follows. An empty list with empty
            // free text simply leaves snack as "".
            if (StringUtil.isEmpty(snack)) {
                snack = item;
            } else {
                snack += "," + item;
            }
        }
        if (StringUtil.isNotEmpty(et_other_snack.getText().toString())) {
            if (StringUtil.isEmpty(snack)) {
                snack = et_other_snack.getText().toString();
            } else {
                snack += "," + et_other_snack.getText().toString();
            }
        }

        // 1.10 饮料内容
        drink = "";
        // The marker is skipped the same way in drinkList. This answer is optional too.
        for (String item : drinkList) {
            if ("&".equals(item)) {
                continue;    // 用特殊符号“&”暂作标识, 拼接时跳过
            }
            if (StringUtil.isEmpty(drink)) {
                drink = item;
            } else {
                drink += "," + item;
            }
        }
        // Drink free text is handled exactly like the snack free text above.
        if (StringUtil.isNotEmpty(et_other_drink.getText().toString())) {
            if (StringUtil.isEmpty(drink)) {
                drink = et_other_drink.getText().toString();
            } else {
                drink += "," + et_other_drink.getText().toString();
            }
        }

        // Empty optional answers are sent as 无 rather than an empty value. For example, no snack
        // chosen and nothing typed gives snack "无", while choosing 饼干 gives "饼干".
        snack = StringUtil.isEmpty(snack) ? "无" : snack;
        drink = StringUtil.isEmpty(drink) ? "无" : drink;


        // Built before the dialog so the confirm listener can capture it as a final local. The
        // request is only sent from that listener, so cancelling the dialog sends nothing.
        final SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // data is the server's reply text, shown as is. finish then closes the
                // questionnaire, so a successful submit cannot be repeated from this screen.
                toast(data);
                finish();
            }

            @Override
            public void onError(int code, Object data) {

            }
        });
        // The dialog tells the user the answers cannot be changed after submitting. Only the
        // confirm button is given a listener here.
        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("温馨提示")
                .setContentText("您确定提交吗？提交后无法更改")
                .setCancelText("取消").setConfirmText("确定")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The dialog is dismissed first, so it is already closing when the request
                        // starts.
                        sweetAlertDialog.dismiss();
                        // Arguments alternate key and value. The field answers are read at confirm
                        // time, from the values doSubmit just built; getUpTime and sleepTime come
                        // from the captured locals.
                        simpleRequest.request("infoApp/submitInfo",
                                "getUpTime", getUpTime,
                                "sleepTime", sleepTime,
                                "breakfastPlace", breakfastPlace,
                                "breakfast", breakfast,
                                "lunchPlace", lunchPlace,
                                "lunch", lunch,
                                "dinner", dinner,
                                "dinnerPlace", dinnerPlace,
                                "snack", snack,
                                "drink", drink,
                                "extraMeal", extraMeal);
                    }
                }).show();
    }


    /**
     * 点击早餐内容
     */
    private void clickBreakfastView(TextView textView, String text) {
        // Toggles one breakfast option. The first branch handles ordinary labels; the second
        // handles "&" for 其他, which also drives et_other_breakfast. A text that fails the first
        // test and is not "&" changes nothing.
        if (StringUtil.isNotEmpty(text) && !"&".equals(text)) {
            for (TextView tv : breakfastViewList) {
                // The loop only locates the tapped view. The comparison is by reference, so the
                // view must be the same object registered in breakfastViewList, and the label
                // passed in is stored as given, whatever the view displays.
                if (tv == textView) {
                    // contains decides the direction: absent means turn on, present means turn
                    // off. This keeps each label at most once, so remove always takes out the only
                    // copy.
                    if (!breakfastList.contains(text)) {
                        breakfastList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    } else {
                        breakfastList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }
                }
            }
        } else if ("&".equals(text)) {  // 点击其他按钮
            // Same toggle for the marker. The extra steps keep the free-text field's visibility in
            // step with whether "&" is in breakfastList.
            for (TextView tv : breakfastViewList) {
                if (tv == textView) {
                    if (!breakfastList.contains(text)) {
                        breakfastList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                        et_other_breakfast.setVisibility(View.VISIBLE);
                    } else {
                        breakfastList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                        et_other_breakfast.setVisibility(View.GONE);
                        // Clearing matters because doSubmit reads et_other_breakfast's text
                        // without looking at breakfastList. Without it, text typed before turning
                        // 其他 off would still be submitted.
                        et_other_breakfast.setText("");
                    }
                }
            }
        }
    }

    /**
     * 点击早餐地点
     */
    private void clickBreakfastPlaceView(TextView textView, String text) {
        // Same two-branch toggle as clickBreakfastView, over breakfastPlaceViewList and
        // breakfastPlaceList, with et_other_breakfastPlace as the 其他 field.
        if (StringUtil.isNotEmpty(text) && !"&".equals(text)) {
            for (TextView tv : breakfastPlaceViewList) {
                if (tv == textView) {
                    // Example: tapping 家里, then 公司, then 家里 leaves breakfastPlaceList as [公司],
                    // with only 公司 in the selected style.
                    if (!breakfastPlaceList.contains(text)) {
                        breakfastPlaceList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    } else {
                        breakfastPlaceList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }
                }
            }
        } else if ("&".equals(text)) {  // 点击其他按钮
            for (TextView tv : breakfastPlaceViewList) {
                if (tv == textView) {
                    if (!breakfastPlaceList.contains(text)) {
                        breakfastPlaceList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                        et_other_breakfastPlace.setVisibility(View.VISIBLE);
                    } else {
                        breakfastPlaceList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                        et_other_breakfastPlace.setVisibility(View.GONE);
                        // Emptied for the same reason as the breakfast free text: doSubmit would
                        // otherwise still append it to breakfastPlace.
                        et_other_breakfastPlace.setText("");
                    }
                }
            }
        }
    }

    /**
     * 点击午餐内容
     */
    private void clickLunchView(TextView textView, String text) {
        // Lunch-content toggle with the same shape. lunchViewList must already hold tv_lunch1
        // through tv_lunch_other from init.
        if (StringUtil.isNotEmpty(text) && !"&".equals(text)) {
            for (TextView tv : lunchViewList) {
                if (tv == textView) {
                    if (!lunchList.contains(text)) {
                        lunchList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    } else {
                        lunchList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }
                }
            }
        } else if ("&".equals(text)) {  // 点击其他按钮
            for (TextView tv : lunchViewList) {
                if (tv == textView) {
                    // Turning 其他 on only shows et_other_lunch. Its text is empty after any earlier
                    // turn-off, since the off branch clears it.
                    if (!lunchList.contains(text)) {
                        lunchList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                        et_other_lunch.setVisibility(View.VISIBLE);
                    } else {
                        lunchList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                        et_other_lunch.setVisibility(View.GONE);
                        et_other_lunch.setText("");
                    }
                }
            }
        }
    }

    /**
     * 点击午餐地点
     */
    private void clickLunchPlaceView(TextView textView, String text) {
        // Lunch-place toggle over lunchPlaceViewList and lunchPlaceList; et_other_lunchPlace
        // belongs to its 其他 option.
        if (StringUtil.isNotEmpty(text) && !"&".equals(text)) {
            for (TextView tv : lunchPlaceViewList) {
                if (tv == textView) {
                    if (!lunchPlaceList.contains(text)) {
                        lunchPlaceList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    } else {
                        lunchPlaceList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }
                }
            }
        } else if ("&".equals(text)) {  // 点击其他按钮
            for (TextView tv : lunchPlaceViewList) {
                if (tv == textView) {
                    if (!lunchPlaceList.contains(text)) {
                        lunchPlaceList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                        et_other_lunchPlace.setVisibility(View.VISIBLE);
                    } else {
                        lunchPlaceList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                        // Hiding and clearing happen together, so a hidden field never contributes
                        // to lunchPlace.
                        et_other_lunchPlace.setVisibility(View.GONE);
                        et_other_lunchPlace.setText("");
                    }
                }
            }
        }
    }

    /**
     * 点击晚餐内容
     */
    private void clickDinnerView(TextView textView, String text) {
        // Dinner-content toggle over nine views; 不吃 is handled like any other label.
        if (StringUtil.isNotEmpty(text) && !"&".equals(text)) {
            for (TextView tv : dinnerViewList) {
                if (tv == textView) {
                    if (!dinnerList.contains(text)) {
                        dinnerList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    } else {
                        dinnerList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }
                }
            }
        } else if ("&".equals(text)) {  // 点击其他按钮
            for (TextView tv : dinnerViewList) {
                if (tv == textView) {
                    if (!dinnerList.contains(text)) {
                        dinnerList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                        et_other_dinner.setVisibility(View.VISIBLE);
                    } else {
                        dinnerList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                        et_other_dinner.setVisibility(View.GONE);
                        et_other_dinner.setText("");
                    }
                }
            }
        }
    }

    /**
     * 点击晚餐地点
     */
    private void clickDinnerPlaceView(TextView textView, String text) {
        // Dinner-place toggle over dinnerPlaceViewList and dinnerPlaceList, with
        // et_other_dinnerPlace for 其他.
        if (StringUtil.isNotEmpty(text) && !"&".equals(text)) {
            for (TextView tv : dinnerPlaceViewList) {
                if (tv == textView) {
                    if (!dinnerPlaceList.contains(text)) {
                        dinnerPlaceList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    } else {
                        dinnerPlaceList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }
                }
            }
        } else if ("&".equals(text)) {  // 点击其他按钮
            for (TextView tv : dinnerPlaceViewList) {
                if (tv == textView) {
                    if (!dinnerPlaceList.contains(text)) {
                        dinnerPlaceList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                        et_other_dinnerPlace.setVisibility(View.VISIBLE);
                    } else {
                        dinnerPlaceList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                        // Cleared so that turning 其他 off also removes its text from the next
                        // dinnerPlace join.
                        et_other_dinnerPlace.setVisibility(View.GONE);
                        et_other_dinnerPlace.setText("");
                    }
                }
            }
        }
    }

    /**
     * 点击加餐内容
     */
    private void clickSnackView(TextView textView, String text) {
        // Snack toggle. Since snack is optional, turning every option off is allowed and submits
        // 无.
        if (StringUtil.isNotEmpty(text) && !"&".equals(text)) {
            for (TextView tv : snackViewList) {
                if (tv == textView) {
                    if (!snackList.contains(text)) {
                        snackList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    } else {
                        snackList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }
                }
            }
        } else if ("&".equals(text)) {  // 点击其他按钮
            for (TextView tv : snackViewList) {
                if (tv == textView) {
                    if (!snackList.contains(text)) {
                        snackList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                        // Showing the field does not make snack required; with 其他 on and nothing
                        // typed, snack is still sent as 无.
                        et_other_snack.setVisibility(View.VISIBLE);
                    } else {
                        snackList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                        et_other_snack.setVisibility(View.GONE);
                        et_other_snack.setText("");
                    }
                }
            }
        }
    }

    /**
     * 点击饮料内容
     */
    private void clickDrinkView(TextView textView, String text) {
        // Last of the seven toggles, all of the same shape. A change to the toggle rules or the
        // two styles would have to be made in each of them and in the extra-meal cases of onClick.
        if (StringUtil.isNotEmpty(text) && !"&".equals(text)) {
            for (TextView tv : drinkViewList) {
                if (tv == textView) {
                    if (!drinkList.contains(text)) {
                        drinkList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                    } else {
                        drinkList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }
                }
            }
        } else if ("&".equals(text)) {  // 点击其他按钮
            for (TextView tv : drinkViewList) {
                if (tv == textView) {
                    if (!drinkList.contains(text)) {
                        drinkList.add(text);
                        tv.setTextColor(Color.parseColor("#ffffff"));
                        tv.setBackgroundColor(Color.parseColor("#2b2b2b"));
                        et_other_drink.setVisibility(View.VISIBLE);
                    } else {
                        drinkList.remove(text);
                        tv.setTextColor(Color.parseColor("#7e7e7e"));
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
                        et_other_drink.setVisibility(View.GONE);
                        // As in the other groups, clearing here keeps a turned-off 其他 out of
                        // drink.
                        et_other_drink.setText("");
                    }
                }
            }
        }
    }

}
