/*
 * Shows a contact list that LoadTask fetches in the background, sorts by a section letter taken
 * from PinYinUtil, filters from a search box and scrolls by a letter side bar. initFragment stores
 * the view, context and activity and builds the widgets; LoadTask depends on that context and on
 * the adapter built there. LoadTask refills SourceDateList, the same list object handed to the
 * adapter in initViews, then sorts it and notifies the adapter. filterData always reads
 * SourceDateList and gives the adapter a new filtered, sorted list.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseFragment;
import android.frame.util.ParamUtil;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.PinYinUtil;
import com.landenia.teacher.vo.TTalk;
import com.landenia.teacher.widget.ClearEditText;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.landenia.teacher.widget.PinyinComparator;
import com.landenia.teacher.widget.SideBar;
import com.landenia.teacher.widget.SortAdapter;
import com.landenia.teacher.widget.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FriendsFragment1 extends BaseFragment {


	private View currentView = null;
	private Context context = null;
	private Activity activity = null;

	/**
	 * 好友列表
	 */
	private ListView sortListView;
	/**
	 * Master list of all contacts; filterData always filters from it, so a search never drops rows
	 * for good, and LoadTask replaces its contents rather than the list object.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private CustomProgressDialog progressDialog;

	LayoutInflater inflater;

	public FriendsFragment1() {
		super(R.layout.fragment_friends);
	}
	

	@Override
	protected void initFragment(View currentView) {
		this.currentView = currentView;
		this.context = currentView.getContext();
		this.activity = getActivity();
		initViews();
	}

	@Override
	protected void lazyLoad() {
		new LoadTask(context).execute();
	}
	

	protected void initViews() {
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) currentView.findViewById(R.id.sidrbar);
		dialog = (TextView) currentView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) currentView.findViewById(R.id.country_lvcountry);

		// This sort runs on the list as it is when the views are built, which may be empty; loaded
		// rows are sorted again in onPostExecute.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(activity, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) currentView.findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// Empty input shows the whole master list again.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row is kept if its name contains the typed text anywhere, or if the PinYinUtil
				// form of the name starts with it; both tests are case-sensitive. For example,
				// typing "li" keeps a name whose converted form begins with "li", even if the name
				// itself has no "li".
				if (name.indexOf(filterStr.toString()) != -1 || PinYinUtil.getPinYin(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	protected void bindEvents() {
	}
	
	class LoadTask extends AsyncTask<Void, Void, TTalk> {
		private Context context;

		public LoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected TTalk doInBackground(Void... params) {
			// The stored context must be an Activity because of this cast; the fragment passes in
			// the context of its view.
			return AppContext.getInstance().queryTalkList(((Activity) context));
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
		}

		@Override
		protected void onPostExecute(TTalk talk) {
			// The code is turned into text and parsed with a default of 0, so a missing or
			// non-numeric code counts as a failure.
			Integer code = ParamUtil.parseInteger(talk.getCode()+"", 0);
			// On any code other than 200 the existing rows are kept and are only re-sorted and
			// redrawn.
			if (code.equals(200)) {
				List<Map<String, Object>> dataList = talk.getData();
				// 填充数据
				SourceDateList.clear();
				for (Map<String, Object> map : dataList) {
					SortModel sortModel = new SortModel();
					String name = ParamUtil.parseString((String) map.get("trueName"));
					sortModel.setId(ParamUtil.parseString((String) map.get("joinerId")));
					sortModel.setType(ParamUtil.parseString((String) map.get("joinerType")));
					sortModel.setName(name);
					sortModel.setUnread(ParamUtil.parseString((String) map.get("unread")));
					sortModel.setImage(ParamUtil.parseString((String) map.get("pic")));
					sortModel.setPhone(ParamUtil.parseString((String) map.get("phone")));
					// Each row gets the section letter used by the side bar and the comparator:
					// the upper-cased first character of the converted name if it is A to Z,
					// otherwise "#"; an empty name also gets "#". For example, converted text
					// "wang" gives "W", while "3ab" gives "#".
					if(!name.equals("")){
						// 汉字转换成拼音
						String pinyin = PinYinUtil.getPinYin(name);
						String sortString = pinyin.substring(0, 1).toUpperCase();
						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							sortModel.setSortLetters(sortString.toUpperCase());
						} else {
							sortModel.setSortLetters("#");
						}
					}else{
						sortModel.setSortLetters("#");
					}
					SourceDateList.add(sortModel);
				}
			}
			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			adapter.notifyDataSetChanged();
			// The dialog built in onPreExecute is closed after both success and failure.
			progressDialog.dismiss();
		}
	}
}
