/*
 * Searches chat history by typed keyword or by one of four fixed media categories, and lists each
 * conversation that has matches together with its match count. Each search stores its text in
 * condition, refills results through the IM service and refreshes the adapter. Tapping a row opens
 * a group chat if GroupTable knows the chat id; otherwise it opens a one-to-one chat, with the id
 * parsed as a user id. condition is passed along to the chat screen. Rows get their display name
 * through the same group-then-friend lookup.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.MessageSearchResult;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索聊天记录：按关键字或按图片、视频、语音、位置分类，列出有匹配消息的会话，点击进入该会话的搜索结果
 */
public class SearchActivity extends SecondaryActivity implements View.OnClickListener {

	private EditText etSearch;
	private TextView tvEmpty;
	private BaseAdapter adapter;
	private List<MessageSearchResult> results = new ArrayList<MessageSearchResult>();
	/**
	 * Holds the text of the last search, kept so that openChat can forward it; it stays null until
	 * a search with non-empty text has run.
	 */
	private String condition;

	/**
	 * The intent is built with the activity's base context but started from the activity itself.
	 */
	public static void actionLuanch(Activity activity) {
		activity.startActivity(new Intent(activity.getBaseContext(), SearchActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_chat);
		mActionBar.hide();
		TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.search_chat_title));
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.setHint(R.string.search_chat_hint);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.tv_search_picture).setOnClickListener(this);
		findViewById(R.id.tv_search_video).setOnClickListener(this);
		findViewById(R.id.tv_search_audio).setOnClickListener(this);
		findViewById(R.id.tv_search_location).setOnClickListener(this);

		ListView list = (ListView) findViewById(R.id.lv_result);
		adapter = new ResultAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChat(results.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 分类与消息类型的对应和聊天界面BaseChatFragment中一致
		if (v.getId() == R.id.btn_search) {
			// Typed text is trimmed and searched with type -1; blank input is then ignored by
			// search.
			search(etSearch.getText().toString().trim(), -1);
		} else if (v.getId() == R.id.tv_search_picture) {
			// Each category button searches with its localized label as the text and a fixed type
			// number, so the label also becomes condition and is what the chat screen receives.
			search(getString(R.string.search_picture), 2);
		} else if (v.getId() == R.id.tv_search_video) {
			search(getString(R.string.search_video), 3);
		} else if (v.getId() == R.id.tv_search_audio) {
			search(getString(R.string.search_audio), 1);
		} else if (v.getId() == R.id.tv_search_location) {
			search(getString(R.string.search_location), 5);
		}
	}

	private void search(String cdt, int messageType) {
		// Empty text leaves the previous results, condition and list untouched.
		if (TextUtils.isEmpty(cdt)) {
			return;
		}
		condition = cdt;
		// The list is cleared before the query so that only this search's matches remain in the
		// list the adapter reads.
		results.clear();
		// results itself is passed in for the service to fill, so the adapter's backing list stays
		// the same object.
		ServiceManager.getInstance().getIImService().queryMessageByCondition(cdt, results, messageType);
		tvEmpty.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void openChat(MessageSearchResult result) {
		// A chat id found in GroupTable opens GroupChatUI with the group's id, name and sponsor.
		// Any other chat id is treated as a numeric user id.
		GroupEntity group = GroupTable.getInstance().queryGroupEntry(result.chatId);
		if (group != null) {
			startActivity(GroupChatUI.createIntent(this, group.getGroupId(), group.getGroupName(), group.getSponsorId())
					.putExtra(BaseChatFragment.EXTRA_CONDITION, condition));
		} else {
			// Non-group chat ids are parsed as decimal user ids, and the nickname comes from the
			// friend service.
			int userId = Integer.parseInt(result.chatId);
			ChatUI.actionLuanch(this, userId,
					ServiceManager.getInstance().getIFriendService().getUserNick(userId), condition);
		}
	}

	/**
	 * 会话名称：群组取群名，单聊取对方昵称
	 */
	private String getChatName(String chatId) {
		// The lookup order is the same as in openChat, so a row's name and the screen it opens
		// agree.
		GroupEntity group = GroupTable.getInstance().queryGroupEntry(chatId);
		if (group != null) {
			return group.getGroupName();
		}
		return ServiceManager.getInstance().getIFriendService().getUserNick(Integer.parseInt(chatId));
	}

	class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public MessageSearchResult getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_chat_item, parent, false);
			}
			MessageSearchResult result = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(getChatName(result.chatId));
			((TextView) convertView.findViewById(R.id.tv_count)).setText(
					getString(R.string.search_result_count, result.resultCount));
			return convertView;
		}
	}
}
