/*
 * Adapts a list of MainElementoMenu entries to a drawer ListView, inflating a drawer_list_menumain
 * row and filling its icon, title and counter for each position. getView reuses the row view it is
 * given, so each visual property is set in both branches of its check to undo state left by the
 * row's previous position.
 */
package com.teltemex.erp.menu.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltemex.erp.R;

import java.util.ArrayList;

public class MainElementoMenuAdaptador extends BaseAdapter {

    private Context context;
    /**
     * Stored by reference, so later changes the caller makes to this list show up once the list
     * view refreshes.
     */
    private ArrayList<MainElementoMenu> mainElementoMenus;

    public MainElementoMenuAdaptador(Context context, ArrayList<MainElementoMenu> list){
        this.context = context;
        this.mainElementoMenus = list;
    }

    @Override
    public int getCount() {
        return mainElementoMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return mainElementoMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay stable while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            LayoutInflater mInflater = (LayoutInflater) context
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_menumain, null);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        imgIcon.setImageResource(mainElementoMenus.get(position).getIcon());

        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);

        //si es separador
        if (mainElementoMenus.get(position).getSeparador()==1){
            imgIcon.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.color.agora_azul);
            txtTitle.setTextColor(Color.WHITE);
        }else{
            convertView.setBackgroundResource(R.color.menu_barra_lateral);
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.negro));
            imgIcon.setVisibility(View.VISIBLE);
        }


        // displaying count
        // check whether it set visible or not
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

        txtTitle.setText(mainElementoMenus.get(position).getTitle());

        // The count text is only written when the counter is visible. A hidden counter keeps its
        // old text but is removed from the layout with GONE.
        if(mainElementoMenus.get(position).getCounterVisibility()){
            txtCount.setText(mainElementoMenus.get(position).getCount());
            txtCount.setVisibility(View.VISIBLE);
        }else{
            // hide the counter view
            txtCount.setVisibility(View.GONE);
        }

        return convertView;
    }
}
