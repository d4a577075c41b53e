/*
 * Shows the chat contact list as an alphabet-indexed, searchable list. lazyLoad runs LoadTask,
 * which fetches the contacts in the background and turns each map into a SortModel. Teachers get
 * the group key "教师"; other contacts get the uppercase first pinyin letter of their name, or "#".
 * The task then sorts SourceDateList with the pinyin comparator and marks group heads. The side
 * bar scrolls to the first entry for a touched letter, and the search box rebuilds the adapter's
 * list from SourceDateList on every keystroke.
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

/**
 * 好友列表
 * 
 */
public class FriendsFragment extends BaseFragment {
	// 视图
	private View currentView;
	// 上下文
	private Context context;
	private Activity activity;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	// 加载状态窗口
	private CustomProgressDialog progressDialog;

	LayoutInflater inflater;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * 存放所有的好友数据
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	/**
	 * 无参数构造函数
	 */
	public FriendsFragment() {
		super(R.layout.fragment_friends);
	}

	@Override
	protected void initFragment(View contentView) {
		currentView = contentView;
		context = currentView.getContext();
		activity = this.getActivity();
		initViews();
	}

	/**
	 * Loading is deferred to lazyLoad, so initViews has already created the adapter that
	 * onPostExecute notifies.
	 */
	@Override
	protected void lazyLoad() {
		 // 动态加载数据
		 new LoadTask(context).execute();
	}

	protected void bindEvents() {

	}

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("unchecked")
	protected void initViews() {
		/** 这是主要用于拼音排序 比较器类。 */
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) currentView.findViewById(R.id.sidrbar);
		dialog = (TextView) currentView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 为外加的A—Z自定义View设置监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// The adapter gives -1 when no entry has the touched letter; the list then stays
				// where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		sortListView = (ListView) currentView
				.findViewById(R.id.country_lvcountry);
		
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		// SourceDateList is still empty here. The adapter holds this list object, which LoadTask
		// later clears and refills in place before calling notifyDataSetChanged.
		adapter = new SortAdapter( activity, SourceDateList);
		sortListView.setAdapter(adapter);
		mClearEditText = (ClearEditText) currentView
				.findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			// Filtering runs on each change, so clearing the box restores the full list at once.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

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

		// For empty input the result is SourceDateList itself, not a copy, so the sort below
		// reorders the source list.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A contact matches if the filter occurs anywhere in the name or is a prefix of
				// the name's pinyin. For example, "zh" matches a name whose pinyin starts with
				// "zh" even though "zh" is not in the name. Both tests are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| PinYinUtil.getPinYin(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The filtered list is handed to the adapter. Later side bar lookups then search the
		// filtered entries.
		adapter.updateListView(filterDateList);
	}
	
	

	/**
	 * 群聊列表
	 */
	class LoadTask extends AsyncTask<Void, Void, TTalk> {
		private Context context;

		public LoadTask(Context context) {
			this.context = context;
		}

		/**
		 * Runs off the main thread. It casts the context to Activity, so the fragment must be
		 * attached to an activity when lazyLoad starts the task.
		 */
		@Override
		protected TTalk doInBackground(Void... paramss) {
			AppContext mApp = AppContext.getInstance();
			TTalk mTalk = mApp.queryTalkList((Activity) context);			
			return mTalk;

		}

		// 预请求
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialogTool.getInstance().builder(
					context, "");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(TTalk mTalk) {
			// SourceDateList is rebuilt only on a 200 code, and only then is the fragment marked
			// as loaded. On any other code the old list is still sorted and redrawn below.
			Integer code = ParamUtil.parseInteger(mTalk.getCode() + "", 0);
			if (code.equals(200)) {
				List<Map<String, Object>> mapList = mTalk.getData();
				SourceDateList.clear();
				// 数据转化
				for (int i = 0; i < mapList.size(); i++) {
					Map<String, Object> map =  mapList.get(i);
					SortModel sm = new SortModel();
					// A contact with joiner type "teacher" always gets the group key "教师",
					// whatever its name.
					String joinerType = ParamUtil
							.parseString((String) map.get("joinerType"));
					String name = ParamUtil
							.parseString((String) map.get("trueName"));
					sm.setId(ParamUtil.parseString((String) map.get("joinerId")));
					sm.setType(joinerType);
					sm.setName(name);
					sm.setUnread(ParamUtil.parseString((String) map.get("unread")));
					sm.setImage(ParamUtil.parseString((String) map.get("pic")));
					sm.setPhone(ParamUtil.parseString((String) map.get("phone")));
					//判断是否中文
					if (joinerType.equals("teacher")) {
						sm.setSortLetters("教师");
					}else if ( !name.equals("") ) {
						// 汉字转换成拼音
						String pinyin = PinYinUtil.getPinYin(name);
						// The group key is the first pinyin character in uppercase. Anything
						// outside A–Z, such as a digit, becomes "#", and so does an empty name.
						String sortString = pinyin.substring(0, 1).toUpperCase();
						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							sm.setSortLetters(sortString.toUpperCase());
						} else {
							sm.setSortLetters("#");
						}

					} else {
						sm.setSortLetters("#");
					}
					// Entries are appended in server order; ordering happens once after the loop.
					SourceDateList.add(sm);
				}
				// 标记数据已加载完成
				setOnceLoadComplete();
			}
			
			// Sorting comes before module marking because the marking depends on which entries end
			// up next to each other.
			Collections.sort(SourceDateList, pinyinComparator);
			// 对首字母属性赋值
			boolean moduleBoolean = true;
			// moduleBoolean is true at the start and again after each "教师" entry. The first
			// non-teacher entry that follows gets module true, and the flag then drops until the
			// next teacher. For example, teacher, teacher, A, B marks only A.
			for (int i = 0; i < SourceDateList.size(); i ++ ) {
				SortModel sm = SourceDateList.get(i);
				sm.setModule(false);
				// Teacher entries are always set to module false here.
				if ( sm.getSortLetters().equals("教师") ) {
					moduleBoolean = true;
				} else if ( moduleBoolean ) {
					sm.setModule(true);
					moduleBoolean = false;
				}
				SourceDateList.set(i, sm);
			}
			adapter.notifyDataSetChanged();
			// 关闭进度框
			progressDialog.dismiss();
		}
	}
}
