/*
 * Store list with a name filter. The list is loaded page by page through
 * SwipeMenuScrollContainer2, which asks scrollGetRequestParam for the request, currently
 * "storeApp/list" with the name field. Both a tap on the search button and each edit of the name
 * box copy the box text into name and reload the list. Tapping a row sets ShopActivity's static id
 * and opens that screen.
 */
package cn.tallatra.qsjs.activity.mine;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.adapter.BaseAdapterHelper;
import cn.tallatra.frame.adapter.WhawkScrollAdapter;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.SwipeMenuListView;
import cn.tallatra.frame.component.SwipeMenuScrollContainer2;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.shop.ShopActivity;

import java.util.HashMap;
import java.util.Map;

@Inject(value = R.layout.a_train_stat1, back = true)
public class TrainHallActivity extends ClickActivity implements SwipeMenuScrollContainer2.ScrollListener, TextWatcher {

	@Inject(R.id.nav_left)
	private ImageView iv_nav_left;
	@Inject(R.id.name)
	private EditText et_name;
	@Inject(value = R.id.search, click = true)
	private Button search;
	@Inject(R.id.list_view)
	private SwipeMenuListView listView;
	
	/**
	 * Stays null until init creates it. The text watcher is registered earlier in init, and the
	 * null checks in onClick and onTextChanged cover calls made before then.
	 */
	private SwipeMenuScrollContainer2 scroll;
	private WhawkScrollAdapter mAdapter;
	/**
	 * The filter sent as the "name" parameter. It starts as "", so the first load uses an empty
	 * name.
	 */
	private String name = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Does the same as a text change. It is useful to reload again with the text already
			// typed.
			name = et_name.getText().toString();
			if(scroll != null){
				scroll.reloadDataNoLoading();
			}
			break;
		}
	}

	@Override
	protected void init() {
		iv_nav_left.setVisibility(View.VISIBLE);
		et_name.addTextChangedListener(this);
		
		mAdapter = new WhawkScrollAdapter(TrainHallActivity.this, R.layout.ad_train_stat1) {
			@Override
			protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
				final double id = StringUtil.toDouble(item.get("id"));
				helper.setText(R.id.name, StringUtil.toString(item.get("name")));
				// The default logo is set first, so a recycled row whose item has no logo does not
				// keep the previous row's image.
				helper.setImageResource(R.id.logo, R.mipmap.shop_pic_default);
				if(StringUtil.isNotEmpty(StringUtil.toString(item.get("logo")))){
					helper.setImageUrl(R.id.logo, StringUtil.toString(item.get("logo")));
				}
				
				helper.setText(R.id.userNum, StringUtil.toString(StringUtil.toLong(item.get("userNum"))));
				helper.setText(R.id.monthSell, StringUtil.toString(StringUtil.toLong(item.get("monthSell"))));
				helper.setText(R.id.totalSell, StringUtil.toString(StringUtil.toLong(item.get("totalSell"))));
				
				helper.setOnClickListener(R.id.item, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ShopActivity reads the store id from this static field, so it must be
						// set before the jump.
						ShopActivity.id = (long)id;
						jump2Activity(ShopActivity.class);
					}
				});
			}
		};
		scroll = new SwipeMenuScrollContainer2(TrainHallActivity.this, mAdapter, listView);
		scroll.addScrollListener(TrainHallActivity.this);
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
	 * Called by the scroll container to build each list request. The "url" entry names the
	 * endpoint, and name carries the current filter.
	 */
	@Override
	public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("isIndex", true);
		param.put("name", name);
		param.put("url", "storeApp/list");
		return param;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke reloads without a loading indicator, so each typed character sends a new
		// list request.
		name = et_name.getText().toString();
		if(scroll != null){
			scroll.reloadDataNoLoading();
		}
	}

}
