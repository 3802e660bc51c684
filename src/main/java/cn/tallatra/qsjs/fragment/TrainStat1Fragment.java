/*
 * Shows a searchable list of stores and, on each resume, fetches the user's training status to
 * decide whether to show a guide popup, the invitation icon and the invitation popup. onResume
 * builds a fresh adapter and scroll container and then calls lazyLoad to reload. The container
 * takes its request from scrollGetRequestParam, which reads the shared name field set by typing or
 * by the search button. Clicking a row stores that row's id in a static field on ShopActivity
 * before jumping there.
 */
package cn.tallatra.qsjs.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.tallatra.frame.adapter.BaseAdapterHelper;
import cn.tallatra.frame.adapter.WhawkScrollBaseFragmentAdapter;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.SwipeMenuListView;
import cn.tallatra.frame.component.SwipeMenuScrollContainer3;
import cn.tallatra.frame.fragment.BaseFragment;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.shop.ShopActivity;
import cn.tallatra.qsjs.util.GuideIndexTrainHallUtil;
import cn.tallatra.qsjs.util.PopTrainInvitationUtil;

import java.util.HashMap;
import java.util.Map;

@Inject(R.layout.a_train_stat1)
public class TrainStat1Fragment extends BaseFragment implements SwipeMenuScrollContainer3.ScrollListener, TextWatcher{
	@Inject(R.id.list_view)
	private SwipeMenuListView listView;
	/**
	 * Null until the first onResume builds it, so lazyLoad skips the reload while it is null.
	 */
	private SwipeMenuScrollContainer3 scroll;
	@Inject(R.id.name)
	private EditText et_name;
	@Inject(click=true, value=R.id.search)
	private Button search;
	@Inject(click=true, value=R.id.invite)
	private ImageView iv_invite;
	
	/**
	 * Current search text sent as the "name" parameter; it starts empty, so the first load sends
	 * an empty name.
	 */
	private String name = "";

	private Context mContext;
	private WhawkScrollBaseFragmentAdapter mAdapter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void lazyLoad() {
		if (null != scroll) {
			scroll.reloadDataNoLoading();
		}
	}

	@Override
	protected void init() {
		et_name.addTextChangedListener(this);
	}
	
	/**
	 * 改变stat
	 */
	public void changeStat(){
		MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String,Object> obj) {
				// The response fields are converted with StringUtil and saved into the shared
				// userInfo before any popup logic reads them.
				userInfo.stat = StringUtil.toInt(obj.get("stat"));
				userInfo.invitationId = StringUtil.toInt(obj.get("invitationId"));
				userInfo.invitationStore = StringUtil.toString(obj.get("invitationStore"));
				userInfo.invitationLogo = StringUtil.toString(obj.get("invitationLogo"));
				userInfo.invitationTitle = StringUtil.toString(obj.get("invitationTitle"));
				userInfo.invitationContent = StringUtil.toString(obj.get("invitationContent"));
				userInfo.save();
				
		    	/********************引导：********************/
				if(!userInfo.noShowGuideIndexTrainHall){
					// The flag is set and saved before the guide opens, so the guide appears only
					// on the first successful status load.
					userInfo.noShowGuideIndexTrainHall = true;
					userInfo.save();
					
					//弹出引导弹窗
					GuideIndexTrainHallUtil.getInstance().showGuideWin(mContext, TrainStat1Fragment.this);
				}
				
				/********************商户邀请：********************/
				if(userInfo.invitationId == 0){
					//没收到商户邀请：隐藏邀请码图标+不显示邀请弹窗
					iv_invite.setVisibility(View.GONE);
					
				}else{
					//收到商户邀请：显示邀请码图标
					iv_invite.setVisibility(View.VISIBLE);
					
					//弹出邀请弹窗
					//判断引导是否显示
					if(userInfo.noShowGuideIndexTrainHall){
						//引导已显示过，进行判断
						if(!GuideIndexTrainHallUtil.getInstance().isShowing()){
							//引导没有弹出，进行判断
							if(!userInfo.isNoShowInvitation){
								// The automatic popup is likewise shown only once; the invite icon
								// still opens it on demand through onClick.
								userInfo.isNoShowInvitation = true;
								userInfo.save();
								
								PopTrainInvitationUtil.getInstance().showPopWin(mContext, TrainStat1Fragment.this);
							}
						}
					}
				}
			}
			
			@Override
			public void onError(int flag, Object obj) {
			}
		});
		mapRequest.requestNoLoad("trainApp/indexStat");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Status is re-fetched on every resume, so the icon and popups follow changes made
		// elsewhere.
		changeStat();//初始化界面
		// A new adapter and container replace the previous ones on every resume, and lazyLoad then
		// reloads with the current name.
		mAdapter = new WhawkScrollBaseFragmentAdapter(mContext, R.layout.ad_train_stat1) {
			@Override
			protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
				// The id is read as a double and truncated to long on click, e.g. 12.0 becomes 12.
				final double id = StringUtil.toDouble(item.get("id"));
				helper.setText(R.id.name, StringUtil.toString(item.get("name")));
				// The default image is set first, so a reused row does not keep another store's
				// logo when this item has no logo.
				helper.setImageResource(R.id.logo, R.mipmap.shop_pic_default);//默认图片
				if(StringUtil.isNotEmpty(StringUtil.toString(item.get("logo")))){
					helper.setImageUrl(R.id.logo, StringUtil.toString(item.get("logo")));
				}
				helper.setText(R.id.userNum, StringUtil.toString(StringUtil.toLong(item.get("userNum"))));
				helper.setText(R.id.monthSell, StringUtil.toString(StringUtil.toLong(item.get("monthSell"))));
				helper.setText(R.id.totalSell, StringUtil.toString(StringUtil.toLong(item.get("totalSell"))));
				//单击Item
				helper.setOnClickListener(R.id.item, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is passed through a static field and must be set before the jump.
						ShopActivity.id = (long) id;
						jump2Activity(ShopActivity.class);
					}
				});
			}
		};
		scroll = new SwipeMenuScrollContainer3(mContext, mAdapter, listView);
		scroll.addScrollListener(this);
		lazyLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			name = et_name.getText().toString();
			lazyLoad();
			break;
		case R.id.invite:
			//点开邀请弹窗
			PopTrainInvitationUtil.getInstance().showPopWin(mContext, this);
			break;
		}
	}
	
	//getRequestParam
	@Override
	public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
		Map<String, Object> param = new HashMap<String, Object>();
		// The container calls this for each load; the endpoint travels in the map under "url"
		// alongside the filters.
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
		// Every text change reloads the list with the full current text, so the search button only
		// repeats what typing already triggered.
		name = et_name.getText().toString();
		lazyLoad();
	}
}
