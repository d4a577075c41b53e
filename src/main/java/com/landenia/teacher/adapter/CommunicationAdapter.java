/*
 * Binds a list of posts, each a map of string fields with optional nested lists of praisers,
 * comments and images, to rows with avatar, text, image grid, praise names and a nested comment
 * list. Row buttons open the comment dialog, open a detail screen, show a gallery, or start a
 * praise, unpraise or delete request. Each request records the row position and post id in fields,
 * runs the server call on a new thread and posts the result to dataHandler. dataHandler edits the
 * shared list and refreshes the rows, and the isOperation flag lets only one such request run at a
 * time.
 */
package com.landenia.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.view.NoScrollListView;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.teacher.activity.CommunicationDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CommentDialog;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.GalleryDialog;
import com.landenia.teacher.vo.TCommunication;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunicationAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by the constructor's argument, so the adapter holds the caller's own list and the
	 * set and remove calls in dataHandler change that list too.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LinearLayout commentBtn;
	private AppContext appContext;
	/**
	 * The three current fields are public and are filled by the comment button just before the
	 * comment dialog shows, so they name the post and poster last chosen for commenting.
	 */
	public String currentJoinType;
	public String currentJoinId;
	public String currentCircleId;
	private CommentDialog commentDialog;
	/**
	 * positionId and circleId are written by the praise and remove click handlers before a request
	 * starts; the worker thread reads circleId and dataHandler reads positionId to find the row to
	 * update.
	 */
	private Integer positionId;
	private String circleId;
	private CustomProgressDialog progressDialog;
	/**
	 * False while a praise, unpraise or delete request is running; each request method does
	 * nothing while it is false, and dataHandler sets it back to true after every result, success
	 * or not.
	 */
	private boolean isOperation = true;

	public CommunicationAdapter(Context context, CommentDialog commentDialog,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.commentDialog = commentDialog;
		appContext = AppContext.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final int currentPosition = position;
		if (getCount() == 0)
			return null;
		ViewHolder viewHolder;
		if (view == null) {
			// A new row caches its child views in a ViewHolder stored as the view's tag, and
			// recycled rows take them back from the tag.
			view = View.inflate(context, R.layout.item_communication, null);
			viewHolder = new ViewHolder();
			viewHolder.avatarView = (ImageView) view
					.findViewById(R.id.item_communication_avatar);
			viewHolder.removeBtn = (ImageView) view
					.findViewById(R.id.item_communication_remove);
			viewHolder.nameView = (TextView) view
					.findViewById(R.id.item_communication_name);
			viewHolder.timeView = (TextView) view
					.findViewById(R.id.item_communication_time);
			viewHolder.infoView = (TextView) view
					.findViewById(R.id.item_communication_info);
			viewHolder.addressView = (TextView) view
					.findViewById(R.id.item_communication_address);
			viewHolder.praiseView = (TextView) view
					.findViewById(R.id.item_communication_praise_text);
			viewHolder.praiseBtn = (LinearLayout) view
					.findViewById(R.id.item_communication_praise_btn);
			viewHolder.commentBtn = (LinearLayout) view
					.findViewById(R.id.item_communication_comment_btn);
			viewHolder.praiseTotalView = (TextView) view
					.findViewById(R.id.item_communication_praise_total);
			viewHolder.commentTotalView = (TextView) view
					.findViewById(R.id.item_communication_comment_total);
			viewHolder.listView = (NoScrollListView) view
					.findViewById(R.id.item_communication_comment_list);
			viewHolder.gridView = (NoScrollGridView) view
					.findViewById(R.id.item_communication_grid_view);

			viewHolder.praiseTotalLayout = (LinearLayout) view
					.findViewById(R.id.item_communication_praise_layout);

			commentBtn = viewHolder.commentBtn;
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Map<String, Object> item = list.get(position);

		String name = ParamUtil.parseString((String) item.get("joinerTrueName"));
		String joinerId = ParamUtil.parseString((String) item.get("joinerId"));
		String time = ParamUtil.parseString((String) item.get("addTime"));
		String info = ParamUtil.parseString((String) item.get("content"));
		String address = ParamUtil.parseString((String) item.get("address"));
		String praiseTotal = ParamUtil.parseString((String) item
				.get("goodValue"));
		String commentTotal = ParamUtil
				.parseString((String) item.get("evalValue"));
		String goodEvalValue = ParamUtil.parseString((String) item
				.get("goodEvalValue"));
		String joinerType = ParamUtil.parseString((String) item
				.get("joinerType"));
		String filePath = ParamUtil
				.parseString((String) item.get("pic"));

		System.out.println(joinerId + " " + appContext.queryId() + " "
				+ joinerType + " " + name);
		// The delete button shows only when the poster's id equals the logged-in id and the poster
		// type is "teacher".
		if (joinerId.equals(appContext.queryId())
				&& joinerType.equals("teacher")) {
			viewHolder.removeBtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.removeBtn.setVisibility(View.GONE);
		}

		List<Map<String, Object>> goodEvalList = (List<Map<String, Object>>) item
				.get("goodEvalList");
		String praiseTotalStr = "";
		if (goodEvalList != null) {
			// Builds the praiser line from trueName values: with names A and B the loop gives
			// "A、B、", and the trim below drops the last separator to give "A、B". Once six names
			// are in, the next praiser adds the red goodValue count as a suffix and ends the loop.
			int addIndx = 0;
			for (Map<String, Object> map : goodEvalList) {
				String trueName = ParamUtil.parseString((String) map
						.get("trueName"));

				if (addIndx < 4) {
					praiseTotalStr += trueName + "、";
					addIndx++;
				} else if (addIndx <= 5) {
					praiseTotalStr += trueName;
					addIndx++;
				} else {
					praiseTotalStr += "等<font color=\"#ff0000\"> "
							+ praiseTotal + " </font>人";
					break;
				}
			}

			if (addIndx > 0 && addIndx < 4) {
				praiseTotalStr = praiseTotalStr.substring(0,
						praiseTotalStr.length() - 1);
			}

			// A non-null but empty praiser list hides the praise line; a null list leaves its
			// visibility as it was.
			if (addIndx == 0) {
				viewHolder.praiseTotalLayout.setVisibility(View.GONE);
			} else {
				viewHolder.praiseTotalLayout.setVisibility(View.VISIBLE);
			}
		}

		List<Map<String, Object>> commentList = (List<Map<String, Object>>) item
				.get("evalList");
		// When "evalList" is present its size takes the place of the "evalValue" count shown in
		// the comment line.
		if (commentList != null) {
			commentTotal = commentList.size() + "";
		}

		Spanned praiseTotalTmp = Html.fromHtml(praiseTotalStr);
		Spanned commentTotalTmp = Html
				.fromHtml("已有 <font color=\"#ff0000\"> " + commentTotal
						+ "</font>人评论");

		viewHolder.nameView.setText(name);
		viewHolder.timeView.setText(time);
		viewHolder.infoView.setText(info);
		viewHolder.addressView.setText(address);

		viewHolder.praiseTotalView.setText(praiseTotalTmp);
		viewHolder.commentTotalView.setText(commentTotalTmp);

		// The button label is chosen by "goodEvalValue": "0" means not yet praised and shows the
		// praise label, any other value shows the cancel label.
		viewHolder.praiseView.setText("0".equals(goodEvalValue) ? "赞" : "取消赞");

		List<Map<String, Object>> imageList = (List<Map<String, Object>>) item
				.get("imageList");

		// With no "imageList", the grid is emptied, so a recycled row shows none of the previous
		// item's images.
		if (imageList != null) {
			ImageAdapter imageAdapter = new ImageAdapter(context, imageList);
			viewHolder.gridView.setAdapter(imageAdapter);
			viewHolder.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Every image's "filePath" gets the server base prefix, and the tapped
							// index is passed to GalleryDialog as the picture to start on.
							List<Map<String, Object>> imageList = (List<Map<String, Object>>) list
									.get(currentPosition).get("imageList");

							List<String> imageArray = new ArrayList<String>();
							for (Map<String, Object> m : imageList) {
								String filePath = ParamUtil.parseString((String) m
										.get("filePath"));
								imageArray.add("http://203.0.113.10/"+filePath);
							}

							GalleryDialog galleryDialog = new GalleryDialog(
									context, imageArray, position);
							galleryDialog.show();
						}

					});
		} else {
			viewHolder.gridView.setAdapter(null);
		}

		if (commentList == null || commentList.size() == 0) {
			viewHolder.listView.setVisibility(View.GONE);
		} else {
			viewHolder.listView.setVisibility(View.VISIBLE);

			// The nested comment adapter gets this adapter, the comment dialog and the poster's id
			// and type along with the comments.
			CommunicationItemAdapter cAdapter = new CommunicationItemAdapter(
					this, context, commentDialog, commentList, joinerId,
					joinerType);
			viewHolder.listView.setAdapter(cAdapter);
		}

		viewHolder.commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);
				currentCircleId = ParamUtil.parseString((String) item
						.get("circleId"));
				currentJoinId = ParamUtil.parseString((String) item
						.get("joinerId"));
				currentJoinType = ParamUtil.parseString((String) item
						.get("joinerType"));
				commentDialog.show();
			}

		});

		viewHolder.removeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);
				positionId = currentPosition;
				circleId = ParamUtil.parseString((String) item.get("circleId"));

				UIHelper.getInstance().showDialog(context, "确定要删除吗?",
						new DialogCallBack() {

							@Override
							public void method(View view) {

								removeCommunicationMethod();
							}

						});

			}

		});

		viewHolder.praiseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);

				positionId = currentPosition;
				circleId = ParamUtil.parseString((String) item.get("circleId"));
				String goodEvalValue = ParamUtil.parseString((String) item
						.get("goodEvalValue"));

				// Chooses between praise and unpraise from the current "goodEvalValue", which
				// dataHandler changes after a successful request.
				if ("0".equals(goodEvalValue)) {
					okPraiseMethod();
				} else {
					cancelPraiseMethod();
				}

			}

		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);

				String circleId = ParamUtil.parseString((String) item
						.get("circleId"));

				// Opens the detail screen for the tapped post, passing only its "circleId"; the
				// cast expects the context to be an Activity.
				Intent intent = new Intent((Activity) context,
						CommunicationDetailActivity.class);
				intent.putExtra("circleId", circleId);

				context.startActivity(intent);

			}

		});

		System.out.println("filePath: " + filePath);
		// The avatar comes from the post's "pic" path under the same server base, drawn with round
		// options of 40.
		DisplayImageOptions options = AppContext.getRoundOptions(40);
		AppContext.imageLoader.displayImage("http://203.0.113.10/"+filePath,
				viewHolder.avatarView, options);

		return view;
	}

	/**
	 * Holds the child views of one row so findViewById runs once for each inflated row, not on
	 * every bind.
	 */
	public final class ViewHolder {
		public ImageView avatarView;
		public ImageView removeBtn;
		public TextView nameView;
		public TextView timeView;
		public TextView infoView;
		public TextView addressView;
		public TextView praiseView;
		public LinearLayout praiseBtn;
		public LinearLayout commentBtn;
		public TextView praiseTotalView;
		public TextView commentTotalView;
		public NoScrollListView listView;
		public NoScrollGridView gridView;

		public LinearLayout praiseTotalLayout;
	}

	/**
	 * Shows a progress dialog, then calls okPraise on a new thread so the network call stays off
	 * the UI thread, and sends the result to dataHandler as what 1; circleId must already be set
	 * by the praise click.
	 */
	public void okPraiseMethod() {
		if (isOperation) {
			isOperation = false;

			progressDialog = CustomProgressDialogTool.getInstance()
					.builder(context, "");

			new Thread() {
				public void run() {
					TCommunication currentData = appContext
							.okPraise((Activity) context, circleId);

					dataHandler.sendMessage(dataHandler.obtainMessage(1,
							currentData));
				}
			}.start();
		}
	}

	/**
	 * Same pattern as okPraiseMethod, calling cancelPraise and sending what 2.
	 */
	public void cancelPraiseMethod() {
		if (isOperation) {
			isOperation = false;

			progressDialog = CustomProgressDialogTool.getInstance()
					.builder(context, "");

			new Thread() {
				public void run() {
					TCommunication currentData = appContext.cancelPraise(
							(Activity) context, circleId);

					dataHandler.sendMessage(dataHandler.obtainMessage(2,
							currentData));
				}
			}.start();
		}
	}

	/**
	 * Same pattern, calling removeCommunication for circleId and sending what 3; runs only after
	 * the user confirms the delete dialog.
	 */
	public void removeCommunicationMethod() {
		if (isOperation) {
			isOperation = false;

			progressDialog = CustomProgressDialogTool.getInstance()
					.builder(context, "");

			new Thread() {
				public void run() {
					TCommunication currentData = appContext
							.removeCommunication((Activity) context, circleId);

					dataHandler.sendMessage(dataHandler.obtainMessage(3,
							currentData));
				}
			}.start();
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the thread that built
	 * the adapter, where the list and views can be changed. what 1, 2 and 3 match the praise,
	 * unpraise and delete requests.
	 */
	public Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();

				TCommunication communication = (TCommunication) msg.obj;
				// The result code goes through a string and parseInteger with default 0, so only a
				// code that parses to 200 counts as success.
				if (ParamUtil.parseInteger(communication.getCode() + "", 0)
						.equals(200)) {
					// 修改点赞状态
					Map<String, Object> m = list.get(positionId);
					// Marking the post as praised and adding the user as a teacher entry, then
					// calling notifyDataSetChanged, redraws the button label and praiser line with
					// no new fetch.
					m.put("goodEvalValue", "1");

					// 更新点赞用户名
					List<Map<String, Object>> goodEvalList = (List<Map<String, Object>>) m
							.get("goodEvalList");
					if (goodEvalList == null) {
						goodEvalList = new ArrayList<Map<String, Object>>();
					}

					Map<String, Object> userPraise = new HashMap<String, Object>();
					userPraise.put("accountId", appContext.queryId());
					userPraise.put("accountType", "teacher");
					userPraise.put("trueName", appContext.queryUserName());
					goodEvalList.add(userPraise);

					m.put("goodEvalList", goodEvalList);

					list.set(positionId, m);
					notifyDataSetChanged();

					UIHelper.getInstance().showToast(context, "点赞成功");
				} else {
					UIHelper.getInstance().showToast(context, "点赞失败");
				}
				isOperation = true;
				break;

			case 2:
				progressDialog.dismiss();

				TCommunication communicationTmp = (TCommunication) msg.obj;
				if (ParamUtil.parseInteger(communicationTmp.getCode() + "", 0)
						.equals(200)) {
					// 修改点赞状态
					Map<String, Object> m = list.get(positionId);
					// Setting "0" makes the next click praise again.
					m.put("goodEvalValue", "0");

					// 更新点赞用户名
					List<Map<String, Object>> goodEvalList = (List<Map<String, Object>>) m
							.get("goodEvalList");
					if (goodEvalList == null) {
						goodEvalList = new ArrayList<Map<String, Object>>();
					}

					List<Map<String, Object>> goodEvalListTmp = new ArrayList<Map<String, Object>>();
					// Keeps every praiser but the current user: a teacher whose "accountId" is the
					// user's id. A parent with the same id stays.
					for (Map<String, Object> mm : goodEvalList) {
						String accountId = ParamUtil.parseString((String) mm
								.get("accountId"));

						if (!accountId.equals(appContext.queryId())
								|| !"teacher".equals(mm.get("accountType"))) {
							goodEvalListTmp.add(mm);
						}
					}

					m.put("goodEvalList", goodEvalListTmp);

					list.set(positionId, m);
					notifyDataSetChanged();

					UIHelper.getInstance().showToast(context, "取消点赞成功");
				} else {
					UIHelper.getInstance().showToast(context, "取消点赞失败");
				}
				isOperation = true;
				break;

			case 3: {
				progressDialog.dismiss();

				communicationTmp = (TCommunication) msg.obj;
				if (ParamUtil.parseInteger(communicationTmp.getCode() + "", 0)
						.equals(200)) {
					// 从列表中移除该条动态
					list.remove(list.get(positionId));
					notifyDataSetChanged();

					UIHelper.getInstance().showToast(context, "删除成功");
				} else {
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// Reset here whether or not deletion worked, so the next request can start.
				isOperation = true;
			}

				break;

			default:
				break;
			}
		}
	};
}
