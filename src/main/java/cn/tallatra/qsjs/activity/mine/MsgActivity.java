/*
 * Lists messages in a swipe-menu list driven by SwipeMenuScrollContainer2. The container gets its
 * request parameters from this activity through scrollGetRequestParam: the url msgApp/list plus
 * the static type. Each row is bound from a map of fields. Type 1 shows the system inform icon;
 * other types show the sender's icon URL or a default head. Rows also carry an unread marker and a
 * divider that is hidden on the last row. Tapping a row's main area shows its title and content in
 * a popup through PopMsgUtil.
 */
package cn.tallatra.qsjs.activity.mine;

import android.view.View;
import android.widget.AdapterView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.adapter.BaseAdapterHelper;
import cn.tallatra.frame.adapter.WhawkScrollAdapter;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.SwipeMenuListView;
import cn.tallatra.frame.component.SwipeMenuScrollContainer2;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.util.PopMsgUtil;

import java.util.HashMap;
import java.util.Map;

@Inject(value = R.layout.a_msg, back = true)
public class MsgActivity extends ClickActivity implements SwipeMenuScrollContainer2.ScrollListener {
    /**
     * This field is static and read whenever request parameters are built, so its value at that
     * moment decides which messages load.
     */
    public static int type;
    @Inject(R.id.list_view)
    private SwipeMenuListView listView;
    private WhawkScrollAdapter mAdapter;
    private SwipeMenuScrollContainer2 scroll;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void init() {
        mAdapter = new WhawkScrollAdapter(this, R.layout.ad_msg) {


            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                // Type 1 marks a system message, which always gets the inform icon and never a
                // remote avatar.
                if (StringUtil.toDouble(item.get("type")) == 1) {
                    // 系统消息
                    helper.setImageResource(R.id.default_head, R.mipmap.p53_inform);
                    helper.setVisible(R.id.head, false);
                    helper.setVisible(R.id.default_head, true);
                } else {
                    // 其他消息：
                    helper.setImageResource(R.id.default_head, R.mipmap.head_80);
                    if (StringUtil.isNotEmpty(StringUtil.toString(item.get("icon")))) {
                        helper.setImageUrl(R.id.head, StringUtil.toString(item.get("icon")));
                        helper.setVisible(R.id.head, true);
                        helper.setVisible(R.id.default_head, false);
                    } else {
                        helper.setVisible(R.id.head, false);
                        helper.setVisible(R.id.default_head, true);
                    }
                }
                helper.setText(R.id.title, StringUtil.toString(item.get("title")));
                helper.setText(R.id.content, StringUtil.toString(item.get("content")));
                helper.setText(R.id.time, StringUtil.toString(item.get("time")));
                // 判断消息是否已读
                if ((Boolean) item.get("isRead")) {
                    helper.setVisible(R.id.news, false);
                } else {
                    helper.setVisible(R.id.news, true);
                }
                // 判断是否是列表最后一条消息
                if (helper.getPosition() == getCount() - 1) {
                    helper.setVisible(R.id.end_line, false);
                } else {
                    helper.setVisible(R.id.end_line, true);
                }

                //弹出消息弹框：
                helper.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopMsgUtil.getInstance().showPopWin(MsgActivity.this.mContext,
                                StringUtil.toString(item.get("title")),
                                StringUtil.toString(item.get("content")));
                    }
                });
            }
        };


        scroll = new SwipeMenuScrollContainer2(this, mAdapter, listView);
        scroll.addScrollListener(this);
        // Loads the first page as soon as the adapter, list and listener are wired together.
        scroll.reloadDataNoLoading();


        // 点击子项：
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = scroll.datas.get(position - 1);
            }
        });

    }

    /**
     * The scroll container calls this through ScrollListener. The returned map carries the
     * endpoint under "url" next to the type filter.
     */
    @Override
    public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        param.put("url", "msgApp/list");
        return param;
    }
}
