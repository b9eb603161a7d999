/*
 * Search screen for papers. The user picks a grade and a subject from two spinners and types a
 * query. Searching starts PaperSearchResultActivity with the trimmed query, an endpoint URL and a
 * Bundle holding the grade and subject. onCreate chooses the starting grade, URL and subject array
 * from the user's grade type and seeds that Bundle. It then wires the views, and finally the
 * spinners. The spinner listeners keep url, the two index fields and the Bundle in step with the
 * current selection.
 */
package com.torlanex.android.qiujieda.view.paper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.SpinnerAdapter;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

public class PaperSearchActivity extends VolleyBaseActivity implements View.OnClickListener {
	private Spinner spinner_grade,spinner_subject;
    private EditText search_input;
    private TextView btn_search;
    private ImageButton btn_back;
    private String[] gradeArray;
    private String[] subjectArray;
    
    private SpinnerAdapter gradeAdapter;
    private SpinnerAdapter subjectAdapter;
    private Bundle searchRange;
    private String url;
    //以subjects[currentSubject]数组内容为准
    private int currentGrade = 2; 
    /**
     * 1-based index into Utils.subjects. The subject spinner position is currentSubject-1, so
     * position 0 maps to Utils.subjects[1].
     */
    private int currentSubject =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_paper_search);
    	this.gradeArray = getResources().getStringArray(R.array.grade_array);
    	// A grade type of 3 starts on grade 3 with the gz endpoint and the high-school subject
    	// list. Any other value starts on grade 2 with the www endpoint.
    	if(application.getUserGradeType()==3){
    		currentGrade = 3;
    		url = "http://gz.api.example/apiv4/paper/search.json";
    		subjectArray = getResources().getStringArray(R.array.subject_hs_array);
    	}else{
    		currentGrade = 2; 
    		url = "http://www.api.example/apiv4/paper/search.json";
            this.subjectArray = getResources().getStringArray(R.array.subject_array);
    	}
    	// The same Bundle object is kept for the screen's lifetime. The spinner listeners
    	// overwrite its grade and subject keys in place, and every search sends it as the
    	// searchRange extra.
    	searchRange = new Bundle();
    	searchRange.putInt("grade", currentGrade);
    	searchRange.putString("subject", Utils.subjects[currentSubject]);
    	// initViews must run first, because initSpinners uses the spinner fields it assigns.
    	initViews();
    	initSpinners();
	}
    
	private void initViews() {
        this.btn_back = (ImageButton)findViewById(R.id.paper_search_btn_back);
        this.spinner_grade = (Spinner)findViewById(R.id.paper_search_spinner_grade);
        this.spinner_subject = (Spinner)findViewById(R.id.paper_search_spinner_subject);
        this.search_input = (EditText)findViewById(R.id.paper_search_input);
        this.btn_search = (TextView)findViewById(R.id.paper_search_btn_search);
        btn_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        // The keyboard's search action runs the same searchPaper path as the button, even while
        // the button is disabled.
        this.search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		boolean handled = false;
        		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        			searchPaper();
        			handled = true;
        		}
        		return handled;
        	}
        });
        
        search_input.addTextChangedListener(new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
              int after) {

          }

          @Override
          public void afterTextChanged(Editable editable) {
              // This reads the field rather than the editable argument. Whitespace-only input
              // counts as empty and keeps the button disabled.
              if(StringUtils.isEmpty(search_input.getText().toString().trim())){
            	  btn_search.setEnabled(false);
              }else{
            	  btn_search.setEnabled(true);
              }
          }
          
        });
        // The button starts disabled. Only the watcher above enables it, once the trimmed text is
        // non-empty.
        btn_search.setEnabled(false);
      }
    
    private void initSpinners() {
        this.gradeAdapter = new SpinnerAdapter(this.activity,
                this.gradeArray);
        this.spinner_grade.setAdapter(gradeAdapter);
        // Grade 3 selects position 1 and grade 2 selects position 0.
        this.spinner_grade.setSelection(currentGrade-2, true);
        this.spinner_grade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view,
              int position, long id) {
        	  // Position 1 loads the high-school subjects and the gz endpoint. Any other position
        	  // loads subject_array and the www endpoint, with a new adapter each time.
        	  if(position==1){//切换到高中
        		 subjectArray = getResources().getStringArray(R.array.subject_hs_array);
        		 subjectAdapter = new SpinnerAdapter(activity,
        	                subjectArray);
        		 spinner_subject.setAdapter(subjectAdapter);
        		 url = "http://gz.api.example/apiv4/paper/search.json";
        	  }else{//切换到初中
        		 subjectArray = getResources().getStringArray(R.array.subject_array);
        		 subjectAdapter = new SpinnerAdapter(activity,
        	                subjectArray);
          		 spinner_subject.setAdapter(subjectAdapter);
          		 url = "http://www.api.example/apiv4/paper/search.json";
        	  }
        	  // Position 0 gives grade 2 and position 1 gives grade 3.
        	  currentGrade = position+2;
        	  if(currentGrade==3){//从初中到高中
        		  // On grade 3 only, a subject index above 4 resets to 1. For example,
        		  // currentSubject 6 becomes 1 and the subject spinner goes to position 0.
        		  // Switching to grade 2 keeps the index unchanged.
        		  if(currentSubject>4){
        			  currentSubject = 1;
        		  }
        	  }
        	  // Reapplies the kept subject on the freshly set adapter. For example, currentSubject
        	  // 3 selects position 2.
        	  spinner_subject.setSelection(currentSubject-1);
        	  searchRange.putInt("grade", currentGrade);
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {
          }
        });

        this.subjectAdapter = new SpinnerAdapter(this.activity,
                this.subjectArray);
        this.spinner_subject.setAdapter(subjectAdapter);
        this.spinner_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view,
              int position, long id) {
        	  // Position 2 gives currentSubject 3, and the Bundle gets Utils.subjects[3].
        	  currentSubject = position+1;
        	  searchRange.putString("subject",Utils.subjects[currentSubject]);
          }
          @Override
          public void onNothingSelected(AdapterView<?> arg0) {
          }
        });

      }

	@Override
	public void response(String payload, int requestCode) {
		
	}

	@Override
	public void repeatRequest(int requestCode) {
	}

	@Override
	public void beforeLogin() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.paper_search_btn_back:
			finish();
			break;
		case R.id.paper_search_btn_search:
			searchPaper();
			break;
        default:
		}
	}
	/**
	 * Re-checks for blank input because the keyboard action can reach here while the button is
	 * disabled. Blank input shows a toast instead of starting the result screen.
	 */
	private void searchPaper() {
		if(!StringUtils.isEmpty(search_input.getText().toString().trim())){
			Intent intent = new Intent(activity,PaperSearchResultActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("searchWord", search_input.getText().toString().trim());
			intent.putExtra("searchRange", searchRange);
			startActivity(intent);
		}else{//搜索字段为空
			Utils.showToast(activity, R.string.search_paper_no_input);
		}
	}
}
