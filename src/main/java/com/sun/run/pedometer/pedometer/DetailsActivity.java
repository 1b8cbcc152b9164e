/*
 * Lists the run summary as plain text rows in list_view, each row a label followed by a value read
 * from the static Data fields.
 */
package com.sun.run.pedometer.pedometer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sun.run.pedometer.R;

public class DetailsActivity extends Activity {

	/**
	 * Built once when the activity instance is created, so later changes to Data show only in a
	 * new instance.
	 */
	private String[] data={"总公里:  "+Data.distance,"总时长:  "+Data.duration,"总步数:  "+Data.detailNum,
							"平均配速:  "+Data.avgmatchspeed,"平均速度:  "+Data.avgvelocity,"开始时间:  "+Data.startTime,
							"结束时间:  "+Data.endTime};
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
		 
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.details_activity);

	        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,data);
	        ListView listView=findViewById(R.id.list_view);
	        listView.setAdapter(adapter);

	    }
}
