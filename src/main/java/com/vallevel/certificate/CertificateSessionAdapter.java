/*
 * Backs a list view of certificate sessions, numbering each row from one and greying out sessions
 * that cannot be clicked. addSessions appends rather than replaces, so clear must run first when a
 * fresh list is shown, and both methods tell the view to redraw. getView reuses recycled rows
 * through a ViewHolder kept in each row's tag.
 */
package com.vallevel.certificate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallevel.domain.CertificateSession;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class CertificateSessionAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    Typeface typeface;
    List<CertificateSession> sessions = new ArrayList<CertificateSession>();

    public CertificateSessionAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The font is loaded from the app's assets once per adapter and shared by the two text
        // views of every row.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Regular.ttf");
    }

    public void clear(){
        sessions.clear();
        notifyDataSetChanged();
    }

    public void addSessions(List<CertificateSession> sessions){
        this.sessions.addAll(sessions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public CertificateSession getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id is not tied to a session across clear and
        // addSessions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The displayed number is one-based: position 0 shows "1." and position 4 shows "5.".
        final int index = position + 1;
        View view;
        if(convertView == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_certificate_session_list, null);
            holder.titleView = view.findViewById(R.id.mTitle);
            holder.titleView.setTypeface(typeface);
            holder.indexView = view.findViewById(R.id.mIndex);
            holder.indexView.setTypeface(typeface);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        CertificateSession session = sessions.get(position);
        String title = session.getSessionTitle();
        holder.indexView.setText(String.valueOf(index) + ".");
        holder.titleView.setText(title);
        // Both branches set both colours because a recycled row keeps whatever colour the previous
        // session left on it; black marks a clickable session and light grey one that is not.
        if(session.isCanClick()){
            holder.indexView.setTextColor(Color.parseColor("#000000"));
            holder.titleView.setTextColor(Color.parseColor("#000000"));
        }else{
            holder.indexView.setTextColor(Color.parseColor("#CCCCCC"));
            holder.titleView.setTextColor(Color.parseColor("#CCCCCC"));
        }
        return view;
    }

    class ViewHolder{
        TextView indexView;
        TextView titleView;
    }
}
