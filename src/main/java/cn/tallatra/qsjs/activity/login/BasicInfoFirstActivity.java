/*
 * First step of entering basic profile data: nickname, birthday and gender. On "next" it checks
 * that the name and birthday are filled in, stores the three values in BasicInfoSecondActivity's
 * static fields, and opens that screen. It adds itself to ApplyActivityContainer.willClearAct so
 * the second step can finish it after a successful submit, and it removes itself in onDestroy.
 * Views are bound through @Inject, and those marked click=true are routed to onClick.
 */
package cn.tallatra.qsjs.activity.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.util.CommonUtil;
import cn.tallatra.frame.util.DatePicker;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;

import java.util.LinkedList;

@Inject(value = R.layout.a_basic_info_first, back = true)
public class BasicInfoFirstActivity extends ClickActivity {
    @Inject(R.id.base_title)
    private BaseTitleView base_title;
    @Inject(value = R.id.name)
    private EditText et_name;
    @Inject(value = R.id.man, click = true)
    private ImageView iv_man;
    @Inject(value = R.id.woman, click = true)
    private ImageView iv_woman;
    @Inject(value = R.id.birthday, click = true)
    private TextView tv_birthday;
    /**
     * Gender passed on when the user never taps an icon; 2 is the value changeGender uses for
     * woman.
     */
    private int gender = 2;
    @Override
    protected void init() {
        // The shared list is created on first use by whichever step gets there first.
        if (ApplyActivityContainer.willClearAct == null) {
            ApplyActivityContainer.willClearAct = new LinkedList<>();
        }
        ApplyActivityContainer.willClearAct.add(this);

        CommonUtil.showKeyboard(et_name);

        // The right-hand part of the title bar acts as the "next" button.
        base_title.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNext();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //生日
            case R.id.birthday: {
                // Opens a date picker titled "birthday" that starts at 1990-01-01 and writes the
                // chosen date into tv_birthday, which doNext later reads.
                DatePicker.selectDate(this, "生日", "1990-01-01", tv_birthday);
            }
            break;

            case R.id.woman: {
                changeGender(2);
            }
            break;
            //男
            case R.id.man: {
                changeGender(1);
            }
            break;
        }
    }

    /**
     *
     * @param sex 1 男 2 女
     */
    private void changeGender(int sex) {
        // Any value is stored, but only 1 and 2 switch the icons: the chosen one gets its
        // highlighted image and the other its plain one.
        gender = sex;
        if (sex == 2) {
            iv_woman.setImageResource(R.mipmap.woman_click);
            iv_man.setImageResource(R.mipmap.man);
        } else if (sex == 1) {
            iv_woman.setImageResource(R.mipmap.woman);
            iv_man.setImageResource(R.mipmap.man_click);
        }
    }

    private void doNext() {
        String name = et_name.getText().toString();
        // Trimming rejects a name made only of spaces, though the untrimmed name is what gets
        // passed on.
        if (StringUtil.isEmpty(name.trim())) {
            toast("请输入昵称");
            return;
        }
        String birthday = tv_birthday.getText().toString();
        if (StringUtil.isEmpty(birthday)) {
            toast("请输入生日");
            return;
        }
        // These statics are the only hand-off to the next step, so they must be set before the
        // jump.
        BasicInfoSecondActivity.nick = name;
        BasicInfoSecondActivity.birthday = birthday;
        BasicInfoSecondActivity.gender = gender;
        jump2Activity(BasicInfoSecondActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance so a finished activity is not finished again later by the second
        // step.
        ApplyActivityContainer.willClearAct.remove(this);
    }
}
