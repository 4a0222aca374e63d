/*
 * Turns each AppChild into one list row built from the layout id given to the constructor. A
 * child's name is shown as "宝贝：" followed by the name, or the name view is hidden when the name is
 * null. The text colour depends on gender.
 */
package com.jalvario.schoolinhand.modules.users.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.domain.AppChild;

import java.util.List;

public class ChildAdapter extends ArrayAdapter<AppChild> {
    /**
     * Kept so that getView can inflate the same layout that the constructor passed to the
     * superclass.
     */
    private int textViewResourceId;


	public ChildAdapter(Context context, int textViewResourceId,
						List<AppChild> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        AppChild item = getItem(position);

        // A new row is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(getContext()).inflate(textViewResourceId,null);
        TextView f_user_baby_name = (TextView)view.findViewById(R.id.f_user_baby_name);
        TextView babyClass = (TextView) view.findViewById(R.id.f_user_baby_class);

        // A null name hides the view, but the gender colour below is still set on it.
        if(item.getName()==null){
            f_user_baby_name.setVisibility(View.GONE);
        }else{
            f_user_baby_name.setText("宝贝："+item.getName());
        }
        if(item.getGender()==0){
            f_user_baby_name.setTextColor(Color.parseColor("#ff69b4"));
        }else{
            f_user_baby_name.setTextColor(Color.parseColor("#ff5d79ea"));
        }

        return view;

    }
}
