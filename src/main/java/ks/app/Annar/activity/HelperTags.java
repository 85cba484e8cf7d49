/*
 * Lets the user pick one to three helper tags from a fixed list. Item clicks toggle a tag in
 * selected and in its CheckedTextView, and new picks are ignored once three are held. The button
 * calls saveTags, which checks the count, hands the list to Logic.setHelperTags, reloads Index
 * data and closes.
 */
package ks.app.Annar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;

import ks.app.Annar.R;
import ks.app.Annar.core.Main;
import ks.app.Annar.logic.Logic;
import ks.app.Annar.util.Misc;

public class HelperTags extends Main{
	
	private ListView mListView;
	private ArrayList<String> selected = new ArrayList<String>();
	private static String[] items = { "饮食", "运动", "疾病", "保健", "美容", "减肥美体", "母婴", "两性", "儿童健康", "老年健康" };
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setPage(R.layout.helper_tags);
		setTitle("设置热心人标签");
		showBottomBar(false);
		Button button = (Button)findViewById(R.id.button);
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setAdapter(new ArrayAdapter<String>(HelperTags.this,R.layout.helper_tags_item,items));
		//列表不获取焦点
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// indexOf on the label tells whether it is already picked; a fourth pick is
				// dropped without any message.
				if(selected.indexOf(items[position])>=0)	{
					selected.remove(items[position]);
					((CheckedTextView)v).setChecked(false);
				}else {
					if(selected.size()<3)	{
						selected.add(items[position]);
						((CheckedTextView)v).setChecked(true);
					}
				}
			}
		});
		button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				saveTags();
			}	
		});
	}
	//保存标签
	public void saveTags(){
		// With nothing selected, the screen stays open with a prompt.
		if (selected.size() < 1){
			Misc.alert("请至少选择一项");
			return;
		}
		if (selected.size() > 3){
			Misc.alert("最多不能超过3项");
			return;
		}
		// Tags are stored before Index reloads its info data, and the screen closes only after
		// both.
		Logic.setHelperTags(selected);
		Index.reloadInfoData();
		HelperTags.this.finish();
	}
}
