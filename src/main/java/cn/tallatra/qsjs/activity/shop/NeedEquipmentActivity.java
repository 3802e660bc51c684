/*
 * Lists equipment for one store, filtered by a gender and a type picked in a two-menu slide bar.
 * DataTool supplies the starting choices and titles, and the slide menu changes them. Each change
 * reloads the list through SwipeMenuScrollContainer2, which asks scrollGetRequestParam for the
 * request URL and filters. storeId is a static set before the activity starts.
 */
package cn.tallatra.qsjs.activity.shop;

import android.view.View;
import android.widget.AdapterView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.adapter.BaseAdapterHelper;
import cn.tallatra.frame.adapter.WhawkScrollAdapter;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.SwipeMenuListView;
import cn.tallatra.frame.component.SwipeMenuScrollContainer2;
import cn.tallatra.frame.component.WHawkSlideMenu;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.util.DataTool;

import java.util.HashMap;
import java.util.Map;

@Inject(value = R.layout.a_need_equipment, back = true)
public class NeedEquipmentActivity extends ClickActivity implements WHawkSlideMenu.SlideMenuClickListener, SwipeMenuScrollContainer2.ScrollListener{

	public static long storeId;
	
	@Inject(R.id.list_view)
	private SwipeMenuListView listView;
	@Inject(R.id.slideMenu)
	private WHawkSlideMenu slideMenu;
	
	private int gender;
	private int type;
	
	private WhawkScrollAdapter mAdapter;
	private SwipeMenuScrollContainer2 scroll;
	private DataTool tool;
	
	private String titles[];
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// If a menu popup is showing when the screen resumes, the click on its current title is
		// run again; the null check covers an index with no child view.
		if (slideMenu.isShowPop() && slideMenu.getChildAt(slideMenu.getNowIndex()) != null) {
			((WHawkSlideMenu.SlideText) slideMenu.getChildAt(slideMenu.getNowIndex())).doClick();
		}
	}

	@Override
	protected void init() {
		tool = new DataTool(mContext, slideMenu);
		tool.setOnSelectListener(new DataTool.OnSelectListener() {
			
			@Override
			public void getData(int genderId, String genderStr, int typeId,
					String typeStr) {
				// Index 0 of titles is the gender menu and index 1 the type menu, matching the
				// menuIndex cases in onSlideMenuClickListener.
				titles = new String[2];
				gender = genderId;
				type = typeId;
				titles[0] = genderStr;
				titles[1] = typeStr;
				slideMenu.setTitles(titles);
			}
		});
		tool.setData();
		
		slideMenu.setOnSlideMenuClickListener(this);
		
		mAdapter = new WhawkScrollAdapter(this, R.layout.ad_need_equipment) {
			@Override
			protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
				// The default image is set first, so a row whose pic is empty shows the default
				// rather than an earlier image.
				helper.setImageResource(R.id.default_head, R.mipmap.pic_150_default);	
				if (StringUtil.isNotEmpty(StringUtil.toString(item.get("pic")))) {
					helper.setImageUrl(R.id.default_head, StringUtil.toString(item.get("pic")));
				}
				helper.setText(R.id.name, StringUtil.toString(item.get("name")));
				helper.setText(R.id.spec, StringUtil.toString(item.get("spec")));
				// Only the last row hides its bottom line.
				if (helper.getPosition() == getCount() - 1) {
					helper.setVisible(R.id.end_line, false);
				} else {
					helper.setVisible(R.id.end_line, true);
				}
			}
		};
		scroll = new SwipeMenuScrollContainer2(this, mAdapter, listView);
		scroll.addScrollListener(this);
		scroll.reloadDataNoLoading();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of scroll.datas, so position 1 reads the first
				// entry.
				Map<String, Object> map = scroll.datas.get(position - 1);
			}
		});
	}

	@Override
	public void onSlideMenuClickListener(Object value, int menuIndex, Map<String, Object> map) {
		switch (menuIndex) {
		case 0:
			// The value is cast to Integer, so the menus must supply Integer values or this throws
			// ClassCastException.
			gender = (Integer) value;
			break;
		case 1:
			type = (Integer) value;
			break;
		default:
			break;
		}
		// Every menu choice reloads the list, and scrollGetRequestParam reads the updated gender
		// and type.
		scroll.reloadDataNoLoading();
	}

	@Override
	public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("storeId", storeId);
		param.put("type", type);
		param.put("gender", gender);
		param.put("url", "equipmentApp/list");
		return param;
	}

}
