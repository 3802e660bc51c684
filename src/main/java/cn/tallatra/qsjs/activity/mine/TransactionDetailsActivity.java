/*
 * Transaction history list that loads "payApp/record" page by page through
 * SwipeMenuScrollContainer2, which takes its request from scrollGetRequestParam. Each row shows
 * the record's code, time, title, content, length and money fields, with the money formatted to
 * two decimals. The divider under the last loaded row is hidden.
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

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

@Inject(value = R.layout.a_transaction_details, back = true)
public class TransactionDetailsActivity extends ClickActivity implements SwipeMenuScrollContainer2.ScrollListener {

	@Inject(R.id.list_view)
	private SwipeMenuListView listView;
	
	private SwipeMenuScrollContainer2 scroll;
	private WhawkScrollAdapter mAdapter;
	/**
	 * Created in init before the adapter, and used by convert for every row.
	 */
	private DecimalFormat df;

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void init() {
		// "#0.00" always prints at least one integer digit and exactly two decimals. For example,
		// 5 gives "5.00", 0.5 gives "0.50" and 1234.5 gives "1234.50".
		df = new DecimalFormat("#0.00");
		
		mAdapter = new WhawkScrollAdapter(TransactionDetailsActivity.this, R.layout.ad_transaction_details) {
			@Override
			protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
				int position = helper.getPosition();
				helper.setImageResource(R.id.default_head, R.mipmap.p54_pic_vip);
				helper.setText(R.id.code, StringUtil.toString(item.get("code")));
				helper.setText(R.id.time, StringUtil.toString(item.get("time")));
				helper.setText(R.id.title, StringUtil.toString(item.get("title")));
				helper.setText(R.id.content, StringUtil.toString(item.get("content")));
				helper.setText(R.id.length, StringUtil.toString(item.get("length")));
				helper.setText(R.id.money, df.format(StringUtil.toDouble(item.get("money"))));
				// Both branches are needed because list rows are reused. A row that was once last
				// would otherwise keep its divider hidden at a new position.
				if(position == getCount() - 1){
					helper.setVisible(R.id.end_line, false);
				}else{
					helper.setVisible(R.id.end_line, true);
				}
			}
		};
		scroll = new SwipeMenuScrollContainer2(TransactionDetailsActivity.this, mAdapter, listView);
		scroll.addScrollListener(TransactionDetailsActivity.this);
		scroll.reloadDataNoLoading();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = scroll.datas.get(position - 1);
			}
		});
	}

	/**
	 * No filter or paging values are added here; the request holds only the endpoint.
	 */
	@Override
	public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("url", "payApp/record");
		return param;
	}

}
