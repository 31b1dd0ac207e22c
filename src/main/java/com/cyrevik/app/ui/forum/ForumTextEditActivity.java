/*
 * Lets the user compose HTML text in a RichEditor and then either return it to the caller as an
 * activity result or pass it to ForumTextPublishActivity. onCreate reads the "type" and "eContent"
 * extras before initViews, because initViews uses initialContent to preload the editor and the
 * complete handler switches on editType. bindListeners must run after initViews, since it
 * dereferences the buttons and panels that initViews looks up. Four toolbar buttons each show or
 * hide their own option panel and hide the other three, and the controls inside those panels call
 * the editor's formatting methods directly. Links are built in ForumLinkActivity, and
 * onActivityResult inserts the returned link into the editor.
 */
package com.cyrevik.app.ui.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.LinkContent;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.MyCheckBox;
import com.cyrevik.app.widget.MyRadioButton;

import jp.wasabeef.richeditor.RichEditor;

public class ForumTextEditActivity extends BaseActivity {
	
	
	private RichEditor editor;
	private Button completeButton;
	/**
	 * Set to this activity in onCreate before initViews runs, and used as the Toast context when
	 * the user completes with empty text.
	 */
	private Context context;
	private Button undoButton; // 撤销
	private Button redoButton; // 重做
	private Button linkButton; // 超链接
	private MyRadioButton fontOptionAButton; // 公共文本样式类型
	private MyRadioButton fontOptionBButton; // 字号
	private MyRadioButton fontOptionCenterButton; // 对齐样式
	private MyRadioButton fontOptionColorButton; // 文字样式(颜色)
	private LinearLayout fontOptionAPanel; // 公共文本样式类型面板
	private LinearLayout styleAreaPanel; // 字号面板
	private LinearLayout fontOptionCenterPanel; // 对齐样式面板
	private LinearLayout fontOptionColorPanel; // 文字样式(颜色)面板
	private RadioGroup fontOptionAGroup; // 公共文本样式类型组
	private RadioGroup fontOptionBGroup; // 字号组
	private RadioGroup fontOptionColorGroup; // 文字样式(颜色)组
	private RadioGroup fontOptionCenterGroup; // 对齐样式组
	private RelativeLayout fontOptionArea; // 样式操作区域
	private MyCheckBox borderCheckBox; // 加粗
	private MyCheckBox italicCheckBox; // 倾斜
	private MyCheckBox underlineCheckBox; // 下划线
	/**
	 * Read from the "type" extra, with a default of 0. Values 1 to 4 become result codes 301 to
	 * 304 in the complete handler; for example, type 3 returns 303. Any other value, including the
	 * default, opens ForumTextPublishActivity instead.
	 */
	private int editType = 0; // 1-4 返回结果给调用方，其他直接进入发帖
	/**
	 * HTML taken from the "eContent" extra. When it is null or empty, the editor is left blank so
	 * its placeholder shows.
	 */
	private String initialContent; // 初始内容
	/**
	 * Holds the most recent link returned by ForumLinkActivity and is assigned only in
	 * onActivityResult.
	 */
	private LinkContent linkContent;
	
	/**
	 * Inflates the layout, sets up the editor, and looks up every control. Only the complete
	 * button gets its listener here; all other listeners are attached in bindListeners.
	 */
	private void initViews() {
		setContentView(View.inflate(this, R.layout.activity_forum_edittext, null));
		completeButton = (Button) findViewById(R.id.btnComplete);
		editor=(RichEditor) findViewById(R.id.etInput);
		editor.setEditorHeight(200);
		// 14 is also the size the increase and decrease buttons fall back to, so it serves as the
		// baseline font size.
		editor.setEditorFontSize(14);  
		editor.setPadding(10, 10, 10, 10);
		editor.setPlaceholder("请输入文字（不超过5000字）");  
		if(!TextUtils.isEmpty(initialContent)){
			editor.setHtml(initialContent);
		}
		undoButton = (Button) findViewById(R.id.btn_undo);
		redoButton = (Button) findViewById(R.id.btn_redo);
		linkButton = (Button) findViewById(R.id.btn_link);
		
		fontOptionAButton = (MyRadioButton) findViewById(R.id.iv_font_option_a);
		fontOptionBButton = (MyRadioButton) findViewById(R.id.iv_font_option_b);
		fontOptionCenterButton = (MyRadioButton) findViewById(R.id.iv_font_option_center);
		fontOptionColorButton = (MyRadioButton) findViewById(R.id.iv_font_option_color);
		fontOptionAPanel = (LinearLayout) findViewById(R.id.ll_font_option_a);
		styleAreaPanel = (LinearLayout) findViewById(R.id.ll_txteditor_style_area);
		fontOptionCenterPanel = (LinearLayout) findViewById(R.id.ll_font_option_center);
		fontOptionColorPanel = (LinearLayout) findViewById(R.id.ll_font_option_color);
		fontOptionAGroup = (RadioGroup) findViewById(R.id.rg_font_option_a);
		fontOptionBGroup = (RadioGroup) findViewById(R.id.rg_font_option_b);
		fontOptionColorGroup = (RadioGroup) findViewById(R.id.rg_font_option_color);
		fontOptionCenterGroup = (RadioGroup) findViewById(R.id.rg_font_option_center);
		fontOptionArea = (RelativeLayout) findViewById(R.id.ll_font_option_area);
		
		borderCheckBox = (MyCheckBox) findViewById(R.id.mcb_font_option_border);
		italicCheckBox = (MyCheckBox) findViewById(R.id.mcb_font_option_inter);
		underlineCheckBox = (MyCheckBox) findViewById(R.id.mcb_font_option_line);

		completeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click is handled only when StringUtils.isFastClick() returns false, so a
				// repeat tap that the helper treats as fast does nothing.
				if (!StringUtils.isFastClick()) {
					// An empty HTML result shows a toast and keeps the activity open, so neither
					// the caller nor the publish screen ever receives empty content.
					if (!TextUtils.isEmpty(editor.getHtml())) {
						switch (editType) {
						case 1:
							// The result reuses the launching intent with a "content" extra added,
							// so the caller gets its own extras back along with the HTML. The
							// result code is 300 plus editType.
							setResult(301, getIntent().putExtra("content", editor.getHtml().toString()));
							break;
						case 2:
							setResult(302, getIntent().putExtra("content", editor.getHtml().toString()));
							break;
						case 3:
							setResult(303, getIntent().putExtra("content", editor.getHtml().toString()));
							break;
						case 4:
							setResult(304, getIntent().putExtra("content", editor.getHtml().toString()));
							break;
						default:
							// In this branch no result is set; the publish screen is started with
							// the same "content" extra.
							startActivity(new Intent(ForumTextEditActivity.this, ForumTextPublishActivity.class).putExtra("content", editor.getHtml()
									.toString()));
							break;
						}
						// Reached in every non-empty case, so the editor closes both after
						// setResult and after starting the publish screen.
						finish();
					} else {
						Toast.makeText(context, "请输入文字", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Attaches the listeners for undo, redo, link, the four panel buttons and the option area,
	 * then calls the four helper methods that wire each panel's controls.
	 */
	private void bindListeners() {
		// 撤销
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.undo();
			}
		});

		// 重做
		redoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.redo();
			}
		});

		// 超链接
		linkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 2001 is started here, and onActivityResult acts only when both the
				// request code and the result code equal 2001.
				startActivityForResult(new Intent(ForumTextEditActivity.this, ForumLinkActivity.class), 2001);
			}
		});

		// 公共文本样式类型选择按钮失去焦点隐藏面板
		fontOptionAButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the first style button has a focus listener, so losing focus hides its
				// panel alone.
				if (!hasFocus) {
					fontOptionAPanel.setVisibility(View.GONE);
				}
			}
		});

		// 公共文本样式类型选择按钮
		fontOptionAButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShown is true only when the panel and all of its ancestors are visible. If the
				// panel or any parent is hidden, the click makes the panel VISIBLE; otherwise the
				// click hides it.
				fontOptionAPanel.setVisibility(fontOptionAPanel.isShown() ? View.GONE : View.VISIBLE);
				styleAreaPanel.setVisibility(View.GONE);
				fontOptionCenterPanel.setVisibility(View.GONE);
				fontOptionColorPanel.setVisibility(View.GONE);
			}
		});

		// 字号
		fontOptionBButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fontOptionAPanel.setVisibility(View.GONE);
				styleAreaPanel.setVisibility(styleAreaPanel.isShown() ? View.GONE : View.VISIBLE);
				fontOptionCenterPanel.setVisibility(View.GONE);
				fontOptionColorPanel.setVisibility(View.GONE);
			}
		});

		// 对齐样式
		fontOptionCenterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fontOptionAPanel.setVisibility(View.GONE);
				styleAreaPanel.setVisibility(View.GONE);
				fontOptionCenterPanel.setVisibility(fontOptionCenterPanel.isShown() ? View.GONE : View.VISIBLE);
				fontOptionColorPanel.setVisibility(View.GONE);
			}
		});
		
		// 文字颜色
		fontOptionColorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fontOptionAPanel.setVisibility(View.GONE);
				styleAreaPanel.setVisibility(View.GONE);
				fontOptionCenterPanel.setVisibility(View.GONE);
				fontOptionColorPanel.setVisibility(fontOptionColorPanel.isShown() ? View.GONE : View.VISIBLE);
			}
		});

		// 隐藏面板
		fontOptionArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the option area unchecks the font-size group and hides all four panels.
				// The other radio groups keep their checked buttons.
				fontOptionBGroup.clearCheck();
				fontOptionAPanel.setVisibility(View.GONE);
				styleAreaPanel.setVisibility(View.GONE);
				fontOptionCenterPanel.setVisibility(View.GONE);
				fontOptionColorPanel.setVisibility(View.GONE);
			}
		});

		bindFontSizeListeners();
		bindAlignListeners();
		bindStyleListeners();
		bindColorListeners();
	}

	// 字号
	private void bindFontSizeListeners() {
		findViewById(R.id.mrb_font_option_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check state is read after the click: a checked button sets size 18, and an
				// unchecked one goes back to the 14 baseline.
				if (((MyRadioButton) v).isChecked()) {
					editor.setEditorFontSize(18);
				} else {
					editor.setEditorFontSize(14);
				}
			}
		});

		findViewById(R.id.mrb_font_option_normal).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets size 16 on every click, whatever the button's check state is.
				editor.setEditorFontSize(16);
			}
		});

		findViewById(R.id.mrb_font_option_sub).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((MyRadioButton) v).isChecked()) {
					editor.setEditorFontSize(14);
				} else {
					editor.setEditorFontSize(14);
				}
			}
		});
	}

	// 对齐样式
	private void bindAlignListeners() {
		// Each alignment button makes one editor call per click; this activity keeps no alignment
		// state of its own.
		findViewById(R.id.mrb_font_option_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setAlignLeft();
			}
		});

		findViewById(R.id.mrb_font_option_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setAlignCenter();
			}
		});

		findViewById(R.id.mrb_font_option_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setAlignRight();
			}
		});

	}

	// 加粗、倾斜、下划线
	private void bindStyleListeners() {

		// The checked state of these boxes is never read. Each click only calls the matching
		// editor method, whether the box ends up checked or not.
		findViewById(R.id.mcb_font_option_border).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.setBold();
			}
		});
		findViewById(R.id.mcb_font_option_inter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.setItalic();
			}
		});
		findViewById(R.id.mcb_font_option_line).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.setUnderline();
			}
		});
	}

	//文字样式(颜色)
	private void bindColorListeners() {
		//黑色
		findViewById(R.id.mrb_font_option_color1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Color.parseColor turns a "#RRGGBB" string into an opaque ARGB int, so "#333333"
				// becomes 0xFF333333 before it is passed to setTextColor. The other eight colour
				// buttons follow the same pattern with their own values.
				editor.setTextColor(Color.parseColor("#333333"));
			}
		});
		//深灰色
		findViewById(R.id.mrb_font_option_color2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setTextColor(Color.parseColor("#666666"));
			}
		});
		//灰色
		findViewById(R.id.mrb_font_option_color3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setTextColor(Color.parseColor("#999999"));
			}
		});
		//红色
		findViewById(R.id.mrb_font_option_color4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setTextColor(Color.parseColor("#FF0000"));
			}
		});
		//橙色
		findViewById(R.id.mrb_font_option_color5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setTextColor(Color.parseColor("#FF8A00"));
			}
		});
		//绿色
		findViewById(R.id.mrb_font_option_color6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setTextColor(Color.parseColor("#08D31B"));
			}
		});
		//青色
		findViewById(R.id.mrb_font_option_color7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setTextColor(Color.parseColor("#15EDFA"));
			}
		});
		//蓝色
		findViewById(R.id.mrb_font_option_color8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setTextColor(Color.parseColor("#1564FA"));
			}
		});
		//紫色
		findViewById(R.id.mrb_font_option_color9).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.setTextColor(Color.parseColor("#AB38B8"));
			}
		});
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must equal 2001, so any other result from ForumLinkActivity, such as a
		// cancel, leaves the editor unchanged.
		if (requestCode == 2001 && resultCode == 2001) {
			// The LinkContent read from the "linkContent" extra gives insertLink its link and
			// title, and it is also stored in the field and logged.
			linkContent = (LinkContent) data.getSerializableExtra("linkContent");
			editor.insertLink(linkContent.getLink(),linkContent.getTitle());
			Log.e(title, "startActivityForResult: "+linkContent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		editType = getIntent().getIntExtra("type", 0);
		initialContent = getIntent().getStringExtra("eContent");
		initViews();
		bindListeners();
	}

}
