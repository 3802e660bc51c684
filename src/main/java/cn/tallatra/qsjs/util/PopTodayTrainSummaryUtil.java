/*
 * Shows a full-width dialog where the user rates today's training with one to five stars, toggles
 * any of six fixed tag labels and edits a comment, then sends them to the server. The one shared
 * instance keeps the rating, comment and chosen tags in public fields that the star, tag and
 * confirm listeners read and change while the dialog is open. showPopWin fills that state from the
 * values passed in and builds the views, and confirm joins the chosen tags into one
 * comma-separated string for the request. A successful request, the close icon, the cancel button
 * and a dialog cancel all end in hideDiag, which drops the dialog.
 */
package cn.tallatra.qsjs.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.fragment.TrainStat4Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the state of one summary dialog at a time; each showPopWin call replaces that state and
 * the dialog.
 */
public class PopTodayTrainSummaryUtil {

  /**
   * The shared instance; getInstance creates it on first use.
   */
  public static PopTodayTrainSummaryUtil popTodayTrainSummaryUtil;

  /**
   * The dialog currently open, or null once hideDiag has run.
   */
  public Dialog mCustomProgressDialog;

  /**
   * Set just before the dialog is shown and cleared by hideDiag.
   */
  private boolean isShowing;

  /**
   * The chosen star count, 1 to 5; 0 means none, and confirm then refuses to send.
   */
  public int rank;

  /**
   * The comment passed in, replaced by the edit box text when confirm is pressed.
   */
  public String comment;

  /**
   * The six labels below are compared with equals against the incoming and clicked tags, so a
   * stored tag must match a label exactly to be shown as chosen.
   */
  private final static String planTag1 = "真tm酸爽";

  private final static String planTag2 = "宝宝好累啊";

  private final static String planTag3 = "每天很充实";

  private final static String planTag4 = "教练好魔鬼";

  private final static String planTag5 = "我想吃汉堡";

  private final static String planTag6 = "想麻辣烫";

  /**
   * The six labels in fixed order; confirm walks this list to build the tag string.
   */
  public List<String> basePlanTagList;

  /**
   * Labels chosen now; the tag click handlers add and remove entries here.
   */
  public List<String> tagList;

  /**
   * Comma-joined tags built by confirm and sent with the request.
   */
  public String tag;

  /**
   * Makes the instance on the first call and returns that same object on every later call.
   */
  public static PopTodayTrainSummaryUtil getInstance() {
    if (popTodayTrainSummaryUtil == null) {
      popTodayTrainSummaryUtil = new PopTodayTrainSummaryUtil();
    }
    return popTodayTrainSummaryUtil;
  }

  /**
   * todayTag must not be null, since split runs on it at once. A rank outside 1 to 5 lights no
   * star and leaves the star images as the layout sets them.
   */
  public void showPopWin(final TrainStat4Fragment fragment4, final Context ctx, int todayRank,
                         String todayComment, String todayTag) {
    rank = todayRank;

    comment = todayComment;

    // An empty todayTag splits into one empty string, which matches no label, so no tag starts out
    // chosen.
    String[] planTagArr = todayTag.split(",");
    // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and the tag
    // handlers add and remove entries.
    tagList = new ArrayList<>(Arrays.asList(planTagArr));

    // Rebuilt on every call, so the six labels never pile up in it across showings.
    basePlanTagList = new ArrayList<>();
    basePlanTagList.add(planTag1);
    basePlanTagList.add(planTag2);
    basePlanTagList.add(planTag3);
    basePlanTagList.add(planTag4);
    basePlanTagList.add(planTag5);
    basePlanTagList.add(planTag6);

    // A new dialog is made on each call; the reference to any older one is overwritten.
    mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressDialog);
    mCustomProgressDialog.setContentView(R.layout.pop_today_train_summary);
    // The window attributes are changed before show so the dialog opens at full width and height.
    mCustomProgressDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
    mCustomProgressDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
    mCustomProgressDialog.setCancelable(false);
    mCustomProgressDialog.setCanceledOnTouchOutside(true);
    // The line above makes the dialog cancelable again (back key, outside touch): a cancel goes
    // through hideDiag too.
    mCustomProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        hideDiag();
      }
    });

    // Puts the dialog at the top of the screen.
    mCustomProgressDialog.getWindow().setGravity(Gravity.TOP);

    final ImageView iv_close = (ImageView) mCustomProgressDialog.findViewById(R.id.close);
    final ImageView iv_star1 = (ImageView) mCustomProgressDialog.findViewById(R.id.star1);
    final ImageView iv_star2 = (ImageView) mCustomProgressDialog.findViewById(R.id.star2);
    final ImageView iv_star3 = (ImageView) mCustomProgressDialog.findViewById(R.id.star3);
    final ImageView iv_star4 = (ImageView) mCustomProgressDialog.findViewById(R.id.star4);
    final ImageView iv_star5 = (ImageView) mCustomProgressDialog.findViewById(R.id.star5);
    final TextView tv_todayRankNote = (TextView) mCustomProgressDialog.findViewById(R.id.todayRankNote);
    final EditText et_comment = (EditText) mCustomProgressDialog.findViewById(R.id.comment);

    final TextView tv_planTag1 = (TextView) mCustomProgressDialog.findViewById(R.id.planTag1);
    final TextView tv_planTag2 = (TextView) mCustomProgressDialog.findViewById(R.id.planTag2);
    final TextView tv_planTag3 = (TextView) mCustomProgressDialog.findViewById(R.id.planTag3);
    final TextView tv_planTag4 = (TextView) mCustomProgressDialog.findViewById(R.id.planTag4);
    final TextView tv_planTag5 = (TextView) mCustomProgressDialog.findViewById(R.id.planTag5);
    final TextView tv_planTag6 = (TextView) mCustomProgressDialog.findViewById(R.id.planTag6);

    final Button btn_confirm = (Button) mCustomProgressDialog.findViewById(R.id.confirm);
    final Button btn_cancel = (Button) mCustomProgressDialog.findViewById(R.id.cancel);

    // Rank n lights stars 1 to n in yellow and leaves the rest plain; for example, rank 3 lights
    // stars 1, 2 and 3 and leaves 4 and 5 plain.
    if (rank == 1) {
      iv_star1.setImageResource(R.mipmap.star_yellow);
      iv_star2.setImageResource(R.mipmap.star);
      iv_star3.setImageResource(R.mipmap.star);
      iv_star4.setImageResource(R.mipmap.star);
      iv_star5.setImageResource(R.mipmap.star);
    } else if (rank == 2) {
      iv_star1.setImageResource(R.mipmap.star_yellow);
      iv_star2.setImageResource(R.mipmap.star_yellow);
      iv_star3.setImageResource(R.mipmap.star);
      iv_star4.setImageResource(R.mipmap.star);
      iv_star5.setImageResource(R.mipmap.star);
    } else if (rank == 3) {
      iv_star1.setImageResource(R.mipmap.star_yellow);
      iv_star2.setImageResource(R.mipmap.star_yellow);
      iv_star3.setImageResource(R.mipmap.star_yellow);
      iv_star4.setImageResource(R.mipmap.star);
      iv_star5.setImageResource(R.mipmap.star);
    } else if (rank == 4) {
      iv_star1.setImageResource(R.mipmap.star_yellow);
      iv_star2.setImageResource(R.mipmap.star_yellow);
      iv_star3.setImageResource(R.mipmap.star_yellow);
      iv_star4.setImageResource(R.mipmap.star_yellow);
      iv_star5.setImageResource(R.mipmap.star);
    } else if (rank == 5) {
      iv_star1.setImageResource(R.mipmap.star_yellow);
      iv_star2.setImageResource(R.mipmap.star_yellow);
      iv_star3.setImageResource(R.mipmap.star_yellow);
      iv_star4.setImageResource(R.mipmap.star_yellow);
      iv_star5.setImageResource(R.mipmap.star_yellow);
    }

    // The note is made visible only when the text for the initial rank is not empty; any star
    // click below always shows it.
    tv_todayRankNote.setText(DecorateUtil.getStarValue(rank));
    if (StringUtil.isNotEmpty(tv_todayRankNote.getText().toString())) {
      tv_todayRankNote.setVisibility(View.VISIBLE);
    }


    // Each star handler sets rank to its own position and redraws all five stars, so a lower click
    // also clears the higher stars.
    iv_star1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rank = 1;
        tv_todayRankNote.setText(DecorateUtil.getStarValue(rank));
        iv_star1.setImageResource(R.mipmap.star_yellow);
        iv_star2.setImageResource(R.mipmap.star);
        iv_star3.setImageResource(R.mipmap.star);
        iv_star4.setImageResource(R.mipmap.star);
        iv_star5.setImageResource(R.mipmap.star);

        tv_todayRankNote.setVisibility(View.VISIBLE);
      }
    });

    iv_star2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rank = 2;
        tv_todayRankNote.setText(DecorateUtil.getStarValue(rank));
        iv_star1.setImageResource(R.mipmap.star_yellow);
        iv_star2.setImageResource(R.mipmap.star_yellow);
        iv_star3.setImageResource(R.mipmap.star);
        iv_star4.setImageResource(R.mipmap.star);
        iv_star5.setImageResource(R.mipmap.star);

        tv_todayRankNote.setVisibility(View.VISIBLE);
      }
    });

    iv_star3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rank = 3;
        tv_todayRankNote.setText(DecorateUtil.getStarValue(rank));
        iv_star1.setImageResource(R.mipmap.star_yellow);
        iv_star2.setImageResource(R.mipmap.star_yellow);
        iv_star3.setImageResource(R.mipmap.star_yellow);
        iv_star4.setImageResource(R.mipmap.star);
        iv_star5.setImageResource(R.mipmap.star);

        tv_todayRankNote.setVisibility(View.VISIBLE);
      }
    });

    iv_star4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rank = 4;
        tv_todayRankNote.setText(DecorateUtil.getStarValue(rank));
        iv_star1.setImageResource(R.mipmap.star_yellow);
        iv_star2.setImageResource(R.mipmap.star_yellow);
        iv_star3.setImageResource(R.mipmap.star_yellow);
        iv_star4.setImageResource(R.mipmap.star_yellow);
        iv_star5.setImageResource(R.mipmap.star);

        tv_todayRankNote.setVisibility(View.VISIBLE);
      }
    });

    iv_star5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rank = 5;
        tv_todayRankNote.setText(DecorateUtil.getStarValue(rank));
        iv_star1.setImageResource(R.mipmap.star_yellow);
        iv_star2.setImageResource(R.mipmap.star_yellow);
        iv_star3.setImageResource(R.mipmap.star_yellow);
        iv_star4.setImageResource(R.mipmap.star_yellow);
        iv_star5.setImageResource(R.mipmap.star_yellow);

        tv_todayRankNote.setVisibility(View.VISIBLE);
      }
    });

    // Prefills the edit box; confirm reads it back, so edits made here are what get sent.
    et_comment.setText(StringUtil.toString(comment));

    // 初始化
    tv_planTag1.setTextColor(Color.parseColor("#7e7e7e"));
    tv_planTag1.setBackgroundColor(Color.parseColor("#eeeeee"));
    tv_planTag2.setTextColor(Color.parseColor("#7e7e7e"));
    tv_planTag2.setBackgroundColor(Color.parseColor("#eeeeee"));
    tv_planTag3.setTextColor(Color.parseColor("#7e7e7e"));
    tv_planTag3.setBackgroundColor(Color.parseColor("#eeeeee"));
    tv_planTag4.setTextColor(Color.parseColor("#7e7e7e"));
    tv_planTag4.setBackgroundColor(Color.parseColor("#eeeeee"));
    tv_planTag5.setTextColor(Color.parseColor("#7e7e7e"));
    tv_planTag5.setBackgroundColor(Color.parseColor("#eeeeee"));
    tv_planTag6.setTextColor(Color.parseColor("#7e7e7e"));
    tv_planTag6.setBackgroundColor(Color.parseColor("#eeeeee"));

    // All six labels were reset to the unselected colours just above, so only the tags found here
    // get the selected colours; tags that match no label are ignored.
    for (String tag : tagList) {
      if (planTag1.equals(tag)) {
        tv_planTag1.setTextColor(Color.parseColor("#ffffff"));
        tv_planTag1.setBackgroundColor(Color.parseColor("#f4b627"));
      }
      if (planTag2.equals(tag)) {
        tv_planTag2.setTextColor(Color.parseColor("#ffffff"));
        tv_planTag2.setBackgroundColor(Color.parseColor("#f4b627"));
      }
      if (planTag3.equals(tag)) {
        tv_planTag3.setTextColor(Color.parseColor("#ffffff"));
        tv_planTag3.setBackgroundColor(Color.parseColor("#f4b627"));
      }
      if (planTag4.equals(tag)) {
        tv_planTag4.setTextColor(Color.parseColor("#ffffff"));
        tv_planTag4.setBackgroundColor(Color.parseColor("#f4b627"));
      }
      if (planTag5.equals(tag)) {
        tv_planTag5.setTextColor(Color.parseColor("#ffffff"));
        tv_planTag5.setBackgroundColor(Color.parseColor("#f4b627"));
      }
      if (planTag6.equals(tag)) {
        tv_planTag6.setTextColor(Color.parseColor("#ffffff"));
        tv_planTag6.setBackgroundColor(Color.parseColor("#f4b627"));
      }
    }

    // Each tag handler toggles its label: it removes the label and restores the grey look if the
    // label is chosen, otherwise it adds the label and uses the selected colours.
    tv_planTag1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (tagList.contains(planTag1)) {
          tagList.remove(planTag1);
          tv_planTag1.setTextColor(Color.parseColor("#7e7e7e"));
          tv_planTag1.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
          tagList.add(planTag1);
          tv_planTag1.setTextColor(Color.parseColor("#ffffff"));
          tv_planTag1.setBackgroundColor(Color.parseColor("#f4b627"));
        }
      }
    });

    tv_planTag2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (tagList.contains(planTag2)) {
          tagList.remove(planTag2);
          tv_planTag2.setTextColor(Color.parseColor("#7e7e7e"));
          tv_planTag2.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
          tagList.add(planTag2);
          tv_planTag2.setTextColor(Color.parseColor("#ffffff"));
          tv_planTag2.setBackgroundColor(Color.parseColor("#f4b627"));
        }
      }
    });

    tv_planTag3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (tagList.contains(planTag3)) {
          tagList.remove(planTag3);
          tv_planTag3.setTextColor(Color.parseColor("#7e7e7e"));
          tv_planTag3.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
          tagList.add(planTag3);
          tv_planTag3.setTextColor(Color.parseColor("#ffffff"));
          tv_planTag3.setBackgroundColor(Color.parseColor("#f4b627"));
        }
      }
    });

    tv_planTag4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (tagList.contains(planTag4)) {
          tagList.remove(planTag4);
          tv_planTag4.setTextColor(Color.parseColor("#7e7e7e"));
          tv_planTag4.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
          tagList.add(planTag4);
          tv_planTag4.setTextColor(Color.parseColor("#ffffff"));
          tv_planTag4.setBackgroundColor(Color.parseColor("#f4b627"));
        }
      }
    });

    tv_planTag5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (tagList.contains(planTag5)) {
          tagList.remove(planTag5);
          tv_planTag5.setTextColor(Color.parseColor("#7e7e7e"));
          tv_planTag5.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
          tagList.add(planTag5);
          tv_planTag5.setTextColor(Color.parseColor("#ffffff"));
          tv_planTag5.setBackgroundColor(Color.parseColor("#f4b627"));
        }
      }
    });

    tv_planTag6.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (tagList.contains(planTag6)) {
          tagList.remove(planTag6);
          tv_planTag6.setTextColor(Color.parseColor("#7e7e7e"));
          tv_planTag6.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
          tagList.add(planTag6);
          tv_planTag6.setTextColor(Color.parseColor("#ffffff"));
          tv_planTag6.setBackgroundColor(Color.parseColor("#f4b627"));
        }
      }
    });

    // The close icon and the cancel button both drop the dialog without sending anything.
    iv_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideDiag();
      }
    });

    btn_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideDiag();
      }
    });

    // Confirm checks the rating first, then needs a comment or at least one tag before it sends
    // the request.
    btn_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // rank is still 0 only when todayRank was 0 and no star has been clicked.
        if (rank == 0) {
          Toast.makeText(ctx, "请选择评分", Toast.LENGTH_LONG).show();
        } else {
          // Reset on each press so a second confirm does not append to the earlier string.
          tag = "";
          // The string follows the order of basePlanTagList, not the order of clicks, and each
          // label appears at most once; for example, choosing label 4 and then label 1 gives
          // "label1,label4".
          for (String planTag : basePlanTagList) {
            if (tagList.contains(planTag)) {
              if (StringUtil.isEmpty(tag)) {
                tag = planTag;
              } else {
                tag = tag + "," + planTag;
              }
            }
          }

          // The comment is read at press time, so it holds what is in the box now.
          comment = et_comment.getText().toString();

          // Sending is blocked only when both the comment and the tags are empty; either one alone
          // is enough.
          if (StringUtil.isEmpty(comment) && StringUtil.isEmpty(tag)) {
            Toast.makeText(ctx, "请输入评论", Toast.LENGTH_LONG).show();
          } else {
            // The callback keeps references to fragment4 and the instance until the request
            // answers.
            SimpleRequest simpleRequest = new SimpleRequest(ctx, new BaseRequest.CallBack<String>() {
              @Override
              public void onSuccess(String obj) {
                // The fragment reloads its data first, then the dialog closes.
                fragment4.lazyLoad();
                hideDiag();
              }

              // On an error the dialog stays open with its current choices, so confirm can be
              // pressed again.
              @Override
              public void onError(int code, Object message) {

              }
            });
            // Sends rank, comment and tag as name-value pairs to the trainApp/todayComment path.
            simpleRequest.request("trainApp/todayComment",
                    "rank", rank, "comment", comment, "tag", tag);
          }
        }
      }
    });
    // The flag is set before show, so isShowing reports true from here on.
    isShowing = true;
    mCustomProgressDialog.show();
  }

  /**
   * Reports the flag, not the dialog's own state.
   */
  public boolean isShowing() {
    return isShowing;
  }

  /**
   * Can be called more than once, for example from a cancel and then from the success callback;
   * after the first call the null check skips the dismiss.
   */
  public void hideDiag() {
    if (mCustomProgressDialog != null) {
      mCustomProgressDialog.dismiss();
      // Clearing the reference lets a later showPopWin build a fresh dialog and keeps hideDiag
      // from dismissing the same one twice.
      mCustomProgressDialog = null;
    }
    isShowing = false;
  }
}
