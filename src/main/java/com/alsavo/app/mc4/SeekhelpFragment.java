/*
 * Shows a forum home screen. loadData waits half a second, then loadSectionList fills sectionList,
 * first from cache and then from the network, and puts an entry with id "1" at index 0.
 * initDataView then builds one ListViewLayout page per section inside a ViewPager, with a tab
 * strip above it. Each page fetches posts through onLoadData, and the URL depends on isReplyList,
 * currentId and sectionList. Row clicks go through itemOnClick and operationListener, which record
 * the tapped row in cacheView and cacheBean; onActivityResult and the delete and like handlers
 * later patch that same row through resetItemView. The action bar carries the avatar, a publish
 * button and a title that opens a popup for switching between latest replies and latest posts.
 */
package com.alsavo.app.mc4;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestCallBack;
import com.alsavo.app.mc4.widget.SeekhelpItem;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.bean.SeekhelpCommentBean;
import com.alsavo.commons.bean.SeekhelpDetailBean;
import com.alsavo.commons.bean.SeekhelpHomeList;
import com.alsavo.commons.bean.SeekhelpSectionBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDNavBar;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.DDHttp;
import com.alsavo.http.DDUrlBuilder;
import com.alsavo.http.NetCode;
import com.alsavo.http.RequestParams;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.http.data.ResultBean;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.base.DDBaseModuleFragment;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.dialog.DDAlert;
import com.alsavo.ui.dialog.DDAlert.OnAlertDialogCancelListener;
import com.alsavo.ui.dialog.DDAlert.OnAlertDialogOkListener;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.dweather.DDWeatherView;
import com.alsavo.ui.helper.SeekhelpHelper;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.DDCoverLayer;
import com.alsavo.ui.view.RoundedImageView;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮帮论坛主页面
 * 
 */

@SuppressWarnings("unused")
public class SeekhelpFragment extends DDBaseModuleFragment implements
		DataLoadListener<ListViewLayout> {
	/**
	 * Avatar in the action bar, registered under menu id 1000; resetUserInfo swaps its image as
	 * the stored user changes.
	 */
	private RoundedImageView menuUser;
	private ImageView menuEdit;
	private LinearLayout menuTitle;
	private TextView actionTitle;
	/**
	 * Recomputed by onLoadData on every load from sectionList[currentId]. It is null on tab 0 or
	 * when there is no section list, and is passed to the publish screen only when non-null.
	 */
	private SeekhelpSectionBean mSectionBean;// 用于存储当前选中的版块
	/**
	 * Changed only by the radio group listener. It indexes itemViews, has, columns_change and
	 * sectionList together, which line up because all are built from the same list with the
	 * prepended entry at index 0.
	 */
	private int currentId = 0;// 用于存储当前选中版块的position id，从0计数
	/**
	 * One slot per tab. A non-null value means the radio listener has already started that tab's
	 * first load, so selecting the tab again does not fetch again. Recreated by every initDataView
	 * call.
	 */
	private String[] has = null;// 判断viewPager对应的listView中是否有数据，并对tab位置传递参数。
	private ArrayList<SeekhelpSectionBean> sectionList;// 版块列表
	/**
	 * Last post page parsed from cache or network. It stays null until the first page arrives, and
	 * the title popup and both menu actions do nothing while it is null.
	 */
	private SeekhelpHomeList mListBean;

	@InjectByName
	private ViewPager module_pager;
	@InjectByName
	private DDPagerTabStrip module_tab;
	@InjectByName
	private DDCoverLayer coverlayer_layout;

	/**
	 * One page per tab, in tab order. initDataView reuses existing layouts by index, so a page and
	 * its adapter data survive a rebuild.
	 */
	private ArrayList<ListViewLayout> itemViews;
	/**
	 * True only after the network returned a non-empty section list; initDataView reads it to
	 * choose between the tab strip and a single untabbed page.
	 */
	private boolean isSectionLoad = false;
	private PopupWindow sectionPopMenu;// 下拉菜单
	/**
	 * Columns from the last successful section fetch, used to map a tab index to its title and to
	 * find a tab by section name.
	 */
	private List<SeekhelpColumnBean> columns_change = new ArrayList<SeekhelpColumnBean>();
	private RelativeLayout sk_item_newtopic;
	private TextView sk_item_newtopic_select;
	private RelativeLayout sk_item_newrep;
	private TextView sk_item_newrep_select;
	private RadioGroup columnRadion;
	/**
	 * Chooses the latest_comment endpoint (true) or the seekhelp endpoint (false) in onLoadData.
	 */
	private boolean isReplyList = true;// 本地记录包括最新回复与最新发表两种状态

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; the two calls must stay paired on the
		// same activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(DDConstants.ACTION_USER_INFO);
		getActivity().registerReceiver(userInfoReceiver, filter);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		View root = DDUIApplication.getView(R.layout.seekhelp4_main);
		// Fills the @InjectByName fields by matching names in root, so it must run before
		// coverlayer_layout, module_pager or module_tab are touched.
		Injection.init(this, root);
		coverlayer_layout.setProgressBarColor(SeekhelpHelper.getThemeColor());
		// The empty and failure states share one listener that restarts the whole chain, including
		// the section list fetch.
		OnClickListener reloadListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		};
		coverlayer_layout.setEmptyClickListener(reloadListener);
		coverlayer_layout.setFailureClickLisntener(reloadListener);
		loadData();
		return root;
	}

	@Override
	protected boolean isBelowActionBar() {
		// Content is drawn under the action bar, which is why initDataView pads each page by the
		// bar height plus the tab height.
		return false;
	}

	@Override
	protected void initActionBar() {
		// 导航栏左侧组件
		DDNavBar navBar = module.navBar;
		// Value 1 puts a weather widget in an 82dp-wide container, 2 a menu icon and 3 a back
		// icon; any other value leaves the action view unset.
		switch (navBar.navLeftComponent) {
		case 1:
			actionWedget = new DDWeatherView(mContext, null);
			RelativeLayout rel = new RelativeLayout(mActivity);
			rel.setLayoutParams(new RelativeLayout.LayoutParams(DDScreenUtils.toDip(82),
					LayoutParams.MATCH_PARENT));
			rel.addView(actionWedget.getView());
			actionWedget.init();
			actionView = actionBar.setActionView(rel);
			break;
		case 2:
			actionView = actionBar.setActionView(getActionView(R.drawable.navbar_menu_selector));
			break;
		case 3:
			actionView = actionBar.setActionView(getActionView(R.drawable.dd_nav_back_shadow_2x));
			break;
		}
		actionBar.setBackgroundColor(SeekhelpHelper.getThemeColor());

		// A 30dp oval with 10dp margins; the uneven 1/1/2/2 padding leaves room for the shadow
		// background drawn behind the image.
		menuUser = new RoundedImageView(mContext, null);
		menuUser.setScaleType(ScaleType.CENTER_CROP);
		menuUser.setOval(true);
		int padding = DDScreenUtils.toDip(10);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DDScreenUtils.toDip(30), DDScreenUtils.toDip(30));
		lp.setMargins(padding, padding, padding, padding);
		lp.gravity = Gravity.CENTER;
		menuUser.setPadding(DDScreenUtils.toDip(1),
				DDScreenUtils.toDip(1), DDScreenUtils.toDip(2),
				DDScreenUtils.toDip(2));
		menuUser.setLayoutParams(lp);
		menuUser.setBackgroundResource(R.drawable.seekhelp_user_bg_shadow);
		menuUser.setImageResource(R.drawable.seekhelp_user_center_nor);
		// 设置用户头像
		actionBar.addCustomerMenu(1000, menuUser);

		// Menu id 1002 is matched in onMenuClick to open the publish screen.
		menuEdit = getMenuView(new ImageView(mContext));
		menuEdit.setImageResource(R.drawable.seekhelp_menu_edit_nor);
		actionBar.addCustomerMenu(1002, menuEdit);

		actionTitle = new TextView(mContext);
		menuTitle = new LinearLayout(mContext);
		menuTitle.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		menuTitle.setGravity(Gravity.CENTER);
		menuTitle.addView(actionTitle);
		ImageView iv = new ImageView(mContext);
		iv.setBackgroundResource(R.drawable.seekhelp_menu_trigon_exp);
		menuTitle.addView(iv);
		actionBar.setTitle(actionTitle, menuTitle);
		menuTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup opens only once a post page has loaded. Its two marks are synced to
				// isReplyList each time it opens, so they always show the current mode.
				if (mListBean == null) {
					return;
				} else {
					if (sectionPopMenu.isShowing()) {
						sectionPopMenu.dismiss();
					} else {
						if (isReplyList) {
							sk_item_newtopic_select
									.setVisibility(View.INVISIBLE);
							sk_item_newrep_select.setVisibility(View.VISIBLE);
						} else {
							sk_item_newtopic_select
									.setVisibility(View.VISIBLE);
							sk_item_newrep_select
									.setVisibility(View.INVISIBLE);
						}
						sectionPopMenu.showAsDropDown(actionBar, 0, 0);
					}
				}
			}
		});

		// 版块菜单
		View rootView = DDUIApplication
				.getView(R.layout.seekhelp4_section_dialog);
		// Spans the full screen width. Focusable and outside-touchable, so a touch outside
		// dismisses it.
		sectionPopMenu = new PopupWindow(rootView, DDScreenUtils.WIDTH,
				LayoutParams.WRAP_CONTENT);
		sectionPopMenu
				.setBackgroundDrawable(new ColorDrawable(0x80000000));
		sectionPopMenu.setOutsideTouchable(true);
		sectionPopMenu.setFocusable(true);
		sk_item_newtopic = (RelativeLayout) rootView
				.findViewById(R.id.sk_item_newtopic);
		sk_item_newtopic_select = (TextView) rootView
				.findViewById(R.id.sk_item_newtopic_select);
		sk_item_newrep = (RelativeLayout) rootView
				.findViewById(R.id.sk_item_newrep);
		sk_item_newrep_select = (TextView) rootView
				.findViewById(R.id.sk_item_newrep_select);

		// 最新状态 ：最新回复，最新发表
		sk_item_newtopic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Other tabs' adapters are emptied so that onPageSelected, which refreshes any
				// empty page, refetches them in the new mode when shown. The current tab is
				// refreshed at once. itemViews is already set here, because the popup only opens
				// after a page has loaded.
				isReplyList = false;
				ListViewLayout listView = itemViews.get(currentId);
				for (int i = 0; i < itemViews.size(); i++) {
					if (currentId != i) {
						ListViewLayout temp = itemViews.get(i);
						@SuppressWarnings("unchecked")
						DataAdapter<SeekhelpDetailBean> listAdapter = (DataAdapter<SeekhelpDetailBean>) temp
								.getListView().getMyAdapter();
						listAdapter.clearData();
					}
				}
				listView.onRefresh();
				sk_item_newtopic_select.setVisibility(View.VISIBLE);
				sk_item_newrep_select.setVisibility(View.INVISIBLE);
				sectionPopMenu.dismiss();
			}
		});

		sk_item_newrep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Mirrors the latest-post handler above, with reply mode selected.
				isReplyList = true;
				ListViewLayout listView = itemViews.get(currentId);
				for (int i = 0; i < itemViews.size(); i++) {
					if (currentId != i) {
						ListViewLayout temp = itemViews.get(i);
						@SuppressWarnings("unchecked")
						DataAdapter<SeekhelpDetailBean> listAdapter = (DataAdapter<SeekhelpDetailBean>) temp
								.getListView().getMyAdapter();
						listAdapter.clearData();
					}
				}
				listView.onRefresh();
				sk_item_newtopic_select.setVisibility(View.INVISIBLE);
				sk_item_newrep_select.setVisibility(View.VISIBLE);
				sectionPopMenu.dismiss();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(userInfoReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2001 is the publish screen started from onMenuClick; a successful return
		// refreshes the current tab so the new post shows.
		if (requestCode == 2001
				&& resultCode == Activity.RESULT_OK) {
			itemViews.get(currentId).onRefresh();
		} else {
			switch (requestCode) {
			// Request 2000 comes from gotoDetail. Result 2003 removes the tapped row, and result
			// 2000 replaces it with the detail returned in the intent. Both rely on cacheView and
			// cacheBean still pointing at the row that was opened.
			case 2000:// 详情
				if (resultCode == 2003) {
					resetItemView(cacheView, cacheBean, true);
				} else if (resultCode == 2000) {
					SeekhelpDetailBean detail = (SeekhelpDetailBean) data
							.getSerializableExtra(SeekhelpHelper.SEEKHELP_DATA);
					resetItemView(cacheView, detail, false);
				}
				break;
			case 2002:// 回帖
				// The new comment is stamped with the stored user's avatar, id and name, and the
				// count and list are updated locally. The row is then patched without a refetch.
				if (resultCode == 2002) {
					SeekhelpCommentBean comment = (SeekhelpCommentBean) data
							.getSerializableExtra(SeekhelpHelper.COMMENT_DATA);
					DDUserBean user = DDUserSharePreference
							.getSp().getUser();
					comment.memberAvatar = user.avatar;
					comment.memberId = user.memberId;
					comment.memberName = user.memberName;
					cacheBean.commentNum++;
					cacheBean.getCommentList().add(comment);
					resetItemView(cacheView, cacheBean, false);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		// The mid values are the ids given to addCustomerMenu in initActionBar.
		switch (mid) {
		case 1000:
			if (mListBean != null) {
				SeekhelpHelper.goToMyPage(mActivity);
			}
			break;
		case 1002:
			// Publishing needs both a loaded page and a section list, and the user must be logged
			// in. The whole section list is always passed, and the current section only when it is
			// not tab 0.
			if (mListBean != null && sectionList != null) {
				if (DDUserSharePreference.getSp().isLogin()) {
					Intent publish = new Intent(mActivity,
							SeekhelpPublishActivity.class);
					if (mSectionBean != null) {
						publish.putExtra(SeekhelpHelper.SECTION_DATA,
								mSectionBean);
					}
					publish.putExtra(SeekhelpHelper.SECTION_LIST, sectionList);
					startActivityForResult(publish,
							2001);
				} else {
					DDToast.showToast(mContext, mContext.getResources()
							.getString(R.string.check_after_login));
					DDController.goToLogin(mActivity);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void resetUserInfo() {
		DDUserBean userBean = DDUserSharePreference
				.getSp().getUser();
		// No stored user shows the default icon with no background. A user without an avatar gets
		// the default portrait. Otherwise the avatar is loaded at size 50, with the user-center
		// icon given for both image config drawables.
		if (userBean == null) {
			menuUser.setImageResource(R.drawable.seekhelp_user_center_nor);
			menuUser.setBackgroundColor(Color.TRANSPARENT);
		} else {
			if (userBean.avatar == null
					|| TextUtils.isEmpty(userBean.avatar.toString())) {
				menuUser.setImageResource(R.drawable.seekhelp_default_portrait);
			} else {
				DDImageLoader.loadImage(mContext,
						userBean.avatar.getImageUrl(50),
						menuUser,
						new DDImageConfig(
								R.drawable.seekhelp_user_center_nor,
								R.drawable.seekhelp_user_center_nor), null);
			}
		}
	}

	/**
	 * Makes a 45dp square with 10dp padding on each side, leaving 25dp for the icon.
	 */
	private ImageView getMenuView(ImageView v) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DDScreenUtils.toDip(45), DDScreenUtils.toDip(45));
		int padding = DDScreenUtils.toDip(10);
		v.setPadding(padding, padding, padding, padding);
		v.setLayoutParams(lp);
		return v;
	}

	private void gotoDetail() {
		Intent intent = new Intent();
		intent.putExtra(SeekhelpHelper.SEEKHELP_DATA, cacheBean);
		Uri uri = Uri.parse("alsavo://" + mActivity.getPackageName())
				.buildUpon().appendPath("seekhelpdetail").build();
		intent.setData(uri);
		intent.setAction("android.intent.action.VIEW");
		startActivityForResult(intent, 2000);
	}

	private void resetItemView(SeekhelpItem item, SeekhelpDetailBean detail,
			boolean isDelete) {
		// A deletion touches only the current tab's adapter.
		if (isDelete) {
			@SuppressWarnings("unchecked")
			DataAdapter<SeekhelpDetailBean> adapter = (DataAdapter<SeekhelpDetailBean>) itemViews
					.get(currentId).getListView().getMyAdapter();
			adapter.removeItem(detail);
		} else {
			// The same post can appear in several tabs, for example in "全部版块" and in its own
			// section. Every tab, the current one included, is matched by id and its copy replaced.
			item.setData(0, detail);
			for (int i = 0; i < itemViews.size(); i++) {
				@SuppressWarnings("unchecked")
				DataAdapter<SeekhelpDetailBean> adapter = (DataAdapter<SeekhelpDetailBean>) itemViews
						.get(i).getListView().getMyAdapter();
				// The adapter's items are copied first because clearData empties the adapter
				// before the edited list is appended back. Only the first matching id in each tab
				// is replaced.
				List<Object> list = new ArrayList<Object>();
				list.addAll(adapter.getList());
				for (int j = 0; j < adapter.getCount(); j++) {
					SeekhelpDetailBean temp = adapter.getItem(j);
					if (TextUtils.equals(temp.id, detail.id)) {
						list.set(j, detail);
						adapter.clearData();
						adapter.appendData(list);
						break;
					}
				}
			}
		}
	}

	/**
	 * 帖子删除
	 * 
	 * @param detail
	 */
	private void postDelete(SeekhelpDetailBean detail) {
		// Sends GET seekhelp/delete/<id>/<token>. The caller removes the row without waiting, so a
		// failure only shows the server message as a toast.
		final String token = DDUserSharePreference
				.getSp().getToken();
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/delete/");
		builder.add(detail.id);
		builder.add("/");
		builder.add(token);
		DDHttp.GET(builder.toString(), new RequestCallBack<ResultBean>() {

			@Override
			public void onResponse(String data) {
				// Only RESULT_OK goes to onSuccess. Other codes go to onFail with the server
				// message, and a parse exception becomes DATA_ERROR, which onError turns into
				// onFail with code 0.
				@SuppressWarnings("hiding")
				ResultBean bean;
				try {
					bean = new ResultBean(data);
					if (bean.code == NetCode.RESULT_OK.code) {
						this.resultData = bean.data;
						onSuccess(bean.code, bean.msg, resultData);
					} else {
						onFail(bean.code, bean.msg);
					}
				} catch (Exception e) {
					onError(NetCode.DATA_ERROR);
				}
			}

			@Override
			public void onError(NetCode netCode) {
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onSuccess(int code, String msg, String data) {
			}

			@Override
			protected void onFail(int code, String msg) {
				DDToast.showToast(mContext, msg);
			}
		});
	}

	/**
	 * 帖子点赞
	 * 
	 * @param cid
	 */
	private void postPraise(String cid) {
		// Posts contentId, accessToken and jointType "main" to joint/create. The caller has
		// already flipped is_joint and the count, so a failure shows a toast but does not revert
		// them.
		final String token = DDUserSharePreference
				.getSp().getToken();
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/joint/create");
		RequestParams params = new RequestParams();
		params.put("contentId", cid);
		params.put("accessToken", token);
		params.put("jointType", "main");
		DDHttp.POST(builder.toString(), params,
				new RequestCallBack<ResultBean>() {

					@Override
					public void onResponse(String data) {
						@SuppressWarnings("hiding")
						ResultBean bean;
						try {
							bean = new ResultBean(data);
							if (bean.code == NetCode.RESULT_OK.code) {
								this.resultData = bean.data;
								onSuccess(bean.code, bean.msg, resultData);
							} else {
								onFail(bean.code, bean.msg);
							}
						} catch (Exception e) {
							onError(NetCode.DATA_ERROR);
						}
					}

					@Override
					public void onError(NetCode netCode) {
						onFail(0, netCode.codeStr);
					}

					@Override
					protected void onSuccess(int code, String msg, String data) {
					}

					@Override
					protected void onFail(int code, String msg) {
						DDToast.showToast(mContext, msg);
					}

				});
	}

	/**
	 * 取消帖子点赞
	 * 
	 * @param cid
	 */
	private void cancelPraise(String cid) {
		// Same request shape as postPraise, sent to joint/delete to undo a like.
		final String token = DDUserSharePreference
				.getSp().getToken();
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/joint/delete");
		RequestParams params = new RequestParams();
		params.put("contentId", cid);
		params.put("accessToken", token);
		params.put("jointType", "main");
		DDHttp.POST(builder.toString(), params,
				new RequestCallBack<ResultBean>() {

					@Override
					public void onResponse(String data) {
						@SuppressWarnings("hiding")
						ResultBean bean;
						try {
							bean = new ResultBean(data);
							if (bean.code == NetCode.RESULT_OK.code) {
								this.resultData = bean.data;
								onSuccess(bean.code, bean.msg, resultData);
							} else {
								onFail(bean.code, bean.msg);
							}
						} catch (Exception e) {
							onError(NetCode.DATA_ERROR);
						}
					}

					@Override
					public void onError(NetCode netCode) {
						onFail(0, netCode.codeStr);
					}

					@Override
					protected void onSuccess(int code, String msg, String data) {
					}

					@Override
					protected void onFail(int code, String msg) {
						DDToast.showToast(mContext, msg);
					}

				});
	}

	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, DDConstants.ACTION_USER_INFO)) {
			}
		}
	};

	// 获取数据
	public void loadData() {
		// 当需要加载时，显示loading图
		coverlayer_layout.showLoading();
		// 延时加载版块列表
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadSectionList();
			}
		}, 500);
	}

	private void loadSectionList() {
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/section/list/");
		// The section list URL ends with the configured sortId. The same URL is the key for the
		// cached response.
		builder.add(DDConfig.appConfig.appInfo.sortId);
		final String url = builder.toString();
		DDCacheBean cacheBean = DDCacheUtils.readCache(db, url);
		// The cached list is parsed into sectionList so onLoadData can map tabs to sections while
		// the request is in flight. Cache alone does not build any pages.
		if (cacheBean != null) {
			// 读取缓存转换成数据
			sectionList = (ArrayList<SeekhelpSectionBean>) DDJsonUtils
					.parseList(cacheBean.getData(), SeekhelpSectionBean.class);
			if (sectionList != null && sectionList.size() > 0) {
				// 把全部版块放在最前面
				SeekhelpSectionBean allBean = new SeekhelpSectionBean();
				allBean.id = "1";
				allBean.name = "全部版块";
				// The prepended entry keeps the indices lined up with the tabs, where tab 0 covers
				// all sections.
				sectionList.add(0, allBean);
			}
		}
		DDHttp.GET(url, new ArrayRCB<SeekhelpSectionBean>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ArrayList<SeekhelpSectionBean> ts) {
				// Callbacks that arrive after the fragment has lost its activity are dropped.
				if (activityIsNULL()) {
					return;
				}
				if (ts != null && ts.size() > 0) {
					// Replaces any cached list. The raw response is saved under the URL, and one
					// column is built per section after the id "1" entry is prepended; for
					// example, 3 sections from the server give 4 tabs.
					sectionList = ts;
					// 添加缓存
					DDCacheUtils.saveCache(db, new DDCacheBean(url, getData()));
					// 把全部版块放在最前面
					SeekhelpSectionBean allBean = new SeekhelpSectionBean();
					allBean.id = "1";
					allBean.name = "全部版块";
					sectionList.add(0, allBean);
					List<SeekhelpColumnBean> columns = new ArrayList<SeekhelpColumnBean>();
					for (int i = 0; i < sectionList.size(); i++) {
						SeekhelpColumnBean column = new SeekhelpColumnBean(
								sectionList.get(i).id, sectionList.get(i).name,
								sectionList.get(i).isChoose);
						columns.add(column);

					}
					// 有版块
					isSectionLoad = true;
					columns_change = columns;
					initDataView(columns);
				} else {
					// 没有版块: one "全部版块" page without the tab strip, loaded here as no tab
					// selection will load it.
					isSectionLoad = false;
					initDataView(new ArrayList<SeekhelpColumnBean>());
					onLoadData(itemViews.get(0), true);
				}
			}

			@Override
			public void onError(NetCode netCode) {
				if (activityIsNULL()) {
					return;
				}
				onFail(0, netCode.codeStr);
			}

			@Override
			protected void onFail(int code, String msg) {
				if (activityIsNULL()) {
					return;
				}
				// If the pager has no pages yet, the failure cover with the reload listener is
				// shown; otherwise the existing pages stay visible.
				isSectionLoad = false;
				DDToast.showToast(mContext, msg);
				if (module_pager.getAdapter() == null
						|| module_pager.getAdapter().getCount() == 0) { 
					coverlayer_layout.showFailure();
				} else {
					coverlayer_layout.hideAll();
				}
			}
		});
	}

	public void initDataView(List<SeekhelpColumnBean> columns) {
		coverlayer_layout.hideAll();
		// Sized from columns before the no-section branch appends its default column. That branch
		// installs no radio listener, so has is not read there.
		has = new String[columns.size()];
		if (!isSectionLoad) {
			// 没有版块
			SeekhelpColumnBean defaultBean = new SeekhelpColumnBean();
			defaultBean.id = "1";
			defaultBean.name = "全部版块";
			defaultBean.isChoose = true;
			columns.add(defaultBean);
			module_tab.setVisibility(View.GONE);
		} else {
			// 配置tabStrip
			module_tab.setIndicatorStyle(1);
			module_tab.setBackgroundColor(DDScreenUtils.parseColor("#fff"));
			FrameLayout.LayoutParams lpColumns = (FrameLayout.LayoutParams) module_tab
					.getLayoutParams();
			// The strip is 35 to320 units high and sits just below the action bar, matching the
			// top padding given to every page.
			lpColumns.height = DDScreenUtils.to320(35);
			lpColumns.topMargin = actionBar.getBarHeight();
			module_tab.setLayoutParams(lpColumns);
			module_tab.setIndicatorColor(module.getThemeColor());
			module_tab.setIndicatorHeight(DDScreenUtils.to320(2));
			module_tab.setShouldExpand(false);
			module_tab.setTabPadding(DDScreenUtils.to320(33));
			// 设置tab的分割线的颜色
			module_tab.setUnderlineColor(DDScreenUtils.parseColor("d9d9d9"));
			// Pressed and checked tabs use the theme color, and all others use #888888. The first
			// matching state row wins, so the empty set must stay last.
			int[][] states = new int[][] {      
                    new int[] { android.R.attr.state_pressed },// 触摸时的颜色      
                    new int[] { android.R.attr.state_checked }, // 选中时的颜色  
                    new int[] {} };      
            int[] color = new int[] { module.getThemeColor(),module.getThemeColor(), DDScreenUtils.parseColor("#888888") };      
            ColorStateList csl = new ColorStateList(states, color);   
			module_tab.setTabTextColor(csl);
			module_tab.setTextSize(12);
			// The strip's first child is cast to a RadioGroup holding one button per tab.
			columnRadion = (RadioGroup) module_tab.getChildAt(0);
			columnRadion
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup radiogroup,
								int checkedId) {
							// The checked button's index becomes currentId. A tab's first
							// selection triggers a refresh load and marks has, and the title is
							// set from columns_change. The selected text grows to 15 while the
							// others drop to 12.
							for (int c = 0; c < radiogroup.getChildCount(); c++) {
								if (radiogroup.getChildAt(c).getId() == checkedId) {
									currentId = c;
									RadioButton currBtn = (RadioButton) radiogroup
											.getChildAt(c);
									if (DDStringUtils
											.isNull(has[currentId])) {
										onLoadData(itemViews.get(currentId),
												true);
										has[currentId] = "has";
									}
									actionTitle.setText(columns_change.get(currentId).name);
									currBtn.setTextSize(15);
								} else {
									RadioButton currBtn = (RadioButton) radiogroup
											.getChildAt(c);
									currBtn.setTextSize(12);
								}
							}
						}
					});
		}
		ArrayList<ListViewLayout> newItems = new ArrayList<ListViewLayout>();
		// Top padding clears the action bar and the 35-unit tab strip; bottom padding comes from
		// the module setting.
		int paddingTop = actionBar.getBarHeight()
				+ DDScreenUtils.to320(35);
		int paddingBottom = DDScreenUtils
				.to320(module.uiPaddingBottom);
		for (int i = 0, size = columns.size(); i < size; i++) {
			ListViewLayout listViewLayout;
			// New layouts get an adapter whose rows are SeekhelpItem views wired to both click
			// listeners. Pull-to-load-more starts off until the first page shows whether more
			// exist.
			if (itemViews == null || i >= itemViews.size()) {
				listViewLayout = new ListViewLayout(mContext, null);
				listViewLayout.setListLoadCall(this);
				listViewLayout.getListView().setAdapter(
						new DataAdapter<SeekhelpDetailBean>(
								new ViewHolderDelegate<SeekhelpDetailBean>() {

									@Override
									public ViewHolder<SeekhelpDetailBean> getItemView() {
										return new SeekhelpItem(mActivity,
												operationListener, itemOnClick);
									}
								}));
				listViewLayout.getListView().setPullLoadEnable(false);
				listViewLayout.getListView().setPadding(paddingTop,
						paddingBottom);
				listViewLayout.setProgressBarColor(module
						.getThemeColor());
			} else {
				listViewLayout = itemViews.get(i);
			}
			// Each page carries its column as its tag.
			listViewLayout.setTag(columns.get(i));
			newItems.add(listViewLayout);
		}
		itemViews = newItems;
		// Pages are the itemViews themselves, so isViewFromObject compares identity.
		// instantiateItem adds a page only when it has no parent, so a reused layout that is still
		// attached is not added twice.
		module_pager.setAdapter(new PagerAdapter() {
			public CharSequence getPageTitle(int position) {
				return columns.get(position).name;
			}

			public int getCount() {
				return columns.size();
			}

			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			public Object instantiateItem(ViewGroup container, int position) {
				ListViewLayout view = itemViews.get(position);
				if (view.getParent() == null) {
					container.addView(view, 0);
				}
				return view;
			}
		});
		module_tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Any page shown with no rows is refreshed, which is also how tabs emptied by a
				// mode switch reload.
				ListViewLayout listView = itemViews.get(position);
				@SuppressWarnings("unchecked")
				DataAdapter<SeekhelpDetailBean> listAdapter = (DataAdapter<SeekhelpDetailBean>) listView
						.getListView().getMyAdapter();
				if (listAdapter.getCount() == 0) {
					listView.onRefresh();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		module_tab.setViewPager(module_pager);

	}

	/**
	 * The row most recently tapped, set by both click listeners before any action. gotoDetail,
	 * onActivityResult and the delete and like handlers all read these two fields.
	 */
	private SeekhelpDetailBean cacheBean;
	private SeekhelpItem cacheView;

	// ITEM跳转到详情时。
	public OnClickListener itemOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each clickable view carries its SeekhelpItem as its tag.
			cacheView = (SeekhelpItem) v.getTag();
			cacheBean = (SeekhelpDetailBean) cacheView.getData();
			int viewId = v.getId();
			if (viewId == R.id.sk_detail_content) {
				gotoDetail();
			}
		}
	};

	// item当中各个按钮得操作
	public OnClickListener operationListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cacheView = (SeekhelpItem) v.getTag();
			cacheBean = (SeekhelpDetailBean) cacheView.getData();
			int viewId = v.getId();
			// The whole row opens the detail screen. The content area jumps to the tab whose name
			// equals the post's sectionName, and the last match wins. Every other action requires
			// login.
			if (viewId == R.id.sk_item_layout) {// 跳转到详情
				gotoDetail();
			} else if (viewId == R.id.sk_detail_content) {
				for (int j = 0; j < columns_change.size(); j++) {
					if (cacheBean.sectionName.equals(
							columns_change.get(j).name)) {
						module_pager.setCurrentItem(j, true);
					}
				}
			} else if (DDUserSharePreference.getSp()
					.isLogin()) {
				if (viewId == R.id.ll_comment_layout) {// 跳转到评论
					SeekhelpCommentBean data = new SeekhelpCommentBean();
					data.cid = cacheBean.id;
					data.commentType = "main";
					data.sortId = cacheBean.sortId;
					SeekhelpHelper.goToCommentCreate(SeekhelpFragment.this,
							data, 2002);
				} else if (viewId == R.id.ll_delete_layout) { // 删除
					DDAlert.showAlertDialog(
							getActivity(),
							"删除帖子",
							"删除后将无法恢复,确认删除?",
							"取消",
							"确定",
							new OnAlertDialogCancelListener() {

								@Override
								public void onCancel(Dialog dialog) {
									dialog.dismiss();
								}
							}, new OnAlertDialogOkListener() {

								@Override
								public void onOK(Dialog dialog) {
									// The row is removed locally right after the delete request is
									// sent, without waiting for its result.
									dialog.dismiss();
									postDelete(cacheBean);
									resetItemView(cacheView, cacheBean, true);
								}
							});
				} else if (viewId == R.id.ll_praise_layout) { // 点赞
					// The like state is toggled locally before the request. The count is floored
					// at 0, so a liked post showing 0 drops to -1 and is reset to 0.
					if (cacheBean.is_joint) {
						cacheBean.is_joint = false;
						cancelPraise(cacheBean.id);
						cacheBean.jointNum--;
						if (cacheBean.jointNum < 0) {
							cacheBean.jointNum = 0;
						}
					} else {
						cacheBean.is_joint = true;
						postPraise(cacheBean.id);
						cacheBean.jointNum++;
					}
					resetItemView(cacheView, cacheBean, false);
				} else if (viewId == R.id.ll_share_layout) { // 分享
					DDImage img = null;
					// The share title is at most the first 20 characters of the processed content.
					// For example, 35 characters give substring(0, 20), while 12 characters are
					// used whole. The image is the first content image at size 200, or an empty
					// string.
					if (cacheBean != null && !cacheBean.content.isEmpty()) {
						if (cacheBean.getContentImg() != null
								&& cacheBean.getContentImg().size() > 0) {
							img = cacheBean.getContentImg().get(0);
						}
						// 文本及其图片处理
						String content = SeekhelpHelper.contentReplace(cacheBean.content);
						int length = content.length() > 20 ? 20
								: content.length();
						DDController.share(mActivity, content.substring(0,
								length), content,
								DDConfig.appConfig.appInfo.shareUrl,
								img != null ? img
										.getImageUrl(200)
										: "", "");
					}
				} else if (viewId == R.id.sk_detail_head
						|| viewId == R.id.sk_detail_name) {// 跳转到用户主页
					SeekhelpHelper.goToHomePage(mActivity, cacheBean.memberId);
				}
			} else {
				DDToast.showToast(mContext,
						mContext.getResources()
								.getString(R.string.check_after_login));
				DDController.goToLogin(mActivity);
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadData(final ListViewLayout listView,
			final boolean isRefresh) {
		// The URL is seekhelp/<appId> plus /latest_comment? or /seekhelp?, with the token when
		// present. section_id is added when the tab is not tab 0, start is 0 for a refresh or else
		// the current row count, and count is the page size. For example, loading more after 20
		// rows sends start=20.
		final String token = DDUserSharePreference
				.getSp().getToken();
		final DataAdapter<SeekhelpDetailBean> adapter = (DataAdapter<SeekhelpDetailBean>) listView
				.getListView().getMyAdapter();
		DDUrlBuilder builder = new DDUrlBuilder(DDConstants.API_HOST);
		builder.add("seekhelp/");
		builder.add(DDConfig.appConfig.appInfo.id + "");
		if (isReplyList) {
			builder.add("/latest_comment?");
		} else {
			builder.add("/seekhelp?");
		}
		if (!TextUtils.isEmpty(token)) {
			builder.add("accessToken", token);
		}
		if (sectionList != null && currentId != 0) {
			mSectionBean = sectionList.get(currentId);
		} else {
			mSectionBean = null;
		}
		// 无section_id对全部版块获取数据，有section_id对版块数据获取
		if (mSectionBean != null) {
			builder.add("section_id", mSectionBean.id);
		}
		builder.add("start", isRefresh ? "0" : adapter.getCount());
		builder.add("count", SeekhelpHelper.LIST_PAGE_COUNT);
		if (isRefresh) {
			listView.getListView().showRefreshProgress();
		}
		String url = builder.toString();
		// A refresh on a page not yet showing network data displays the cached page first. The
		// network result then replaces it and rewrites the cache.
		if (isRefresh && !listView.isNetWorkData()) {
			DDCacheBean cacheBean = DDCacheUtils.readCache(db, url);
			if (cacheBean != null) {
				String cacheData = cacheBean.getData();
				mListBean = DDJsonUtils.parseBean(cacheData,
						SeekhelpHomeList.class);
				if (mListBean != null) {
					ArrayList<SeekhelpDetailBean> tempList = mListBean.getList();
					if (tempList != null && tempList.size() > 0) {
						adapter.clearData();
						adapter.appendData(mListBean.getList());
						listView.updateRefreshTime(cacheBean.getSavetime());
						listView.showData(false);
					}
				}
			}
		}
		DDHttp.GET(url, new ObjectRCB<SeekhelpHomeList>() {

			@Override
			public void onSuccess(SeekhelpHomeList ts) {
				if (activityIsNULL()) {
					return;
				}
				if (ts != null) {
					mListBean = ts;
					ArrayList<SeekhelpDetailBean> tempList = ts.getList();
					// A load-more call that returns no rows only shows a toast. A refresh stamps
					// the time, saves the response under the URL and clears the adapter before
					// appending.
					if (!isRefresh && tempList.size() == 0) {
						DDToast.showToast(
								mContext,
								SeekhelpFragment.this.getResources().getString(
										R.string.seekhelp_no_more_data));
					} else {
						if (isRefresh) {
							listView.updateRefreshTime(String
									.valueOf(System.currentTimeMillis()));
							DDCacheUtils.saveCache(db, new DDCacheBean(url,getData()));
							adapter.clearData();
						}
						adapter.appendData(tempList);
					}
					listView.showData(true);
					// Loading more is enabled only when a full page came back; a page shorter than
					// LIST_PAGE_COUNT means there is nothing further to fetch.
					listView.getListView().setPullLoadEnable(
							tempList.size() < SeekhelpHelper.LIST_PAGE_COUNT ? false
									: true);
				}
			}

			@Override
			public void onError(NetCode netCode) {
				if (activityIsNULL()) {
					return;
				}
				listView.showFailure();
			}

			@Override
			protected void onFail(int code, String msg) {
				if (activityIsNULL()) {
					return;
				}
				// An expired token clears the stored user, shows the empty state and sends the
				// user to login. Any other failure shows the message and the empty state.
				if (TextUtils.equals(msg, "NO_ACCESS_TOKEN")) {
					// token过期，清除用户信息
					DDUserSharePreference
							.getSp().clear();
					DDToast.showToast(mContext, SeekhelpFragment.this
							.getResources().getString(R.string.refresh_login));
					listView.showEmpty();
					DDController.goToLogin(mActivity);
				} else {
					DDToast.showToast(mContext, msg);
					listView.showEmpty();
				}
			}
		});
	}

}
