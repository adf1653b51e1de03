/*
 * Shows each agent JSON object from the inherited list as a row. A row has an avatar, a sex icon,
 * name, level, phone and description, a button that opens the agent's detail screen, and a
 * sideways pager of the agent's projects with three per page. getView builds a new row on every
 * call and fills each field in its own try block, so a missing or malformed key leaves only that
 * field unset. Lister and ProjectLister keep the ids read from the JSON when the row is bound, and
 * on click they start AgentDetailActivity or ProjectDetailActivity. The context must be an
 * Activity, because the constructor casts it for ViewUtil.
 */
package com.fennolia.youfang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fennolia.youfang.AgentDetailActivity;
import com.fennolia.youfang.ProjectDetailActivity;
import com.fennolia.youfang.R;
import com.fennolia.youfang.util.DisplayUtil;
import com.fennolia.youfang.util.ViewUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentListAdapter extends YoufangAdapter {
    /**
     * Loads the round project covers inside the pager pages.
     */
    ViewUtil viewUtil;

    public AgentListAdapter(Context mContext) {
        super(mContext);
        // The cast throws ClassCastException if the context is not an Activity.
        viewUtil = new ViewUtil((Activity) mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates and binds a new row; the ViewHolder set
        // as the tag is not read back here.
        View view = inflater.inflate(R.layout.list_item_agent, null);
        ViewHolder holder = new ViewHolder();
        holder.imageHeader = (ImageView) view.findViewById(R.id.imageHeader);
        holder.imageSex = (ImageView) view.findViewById(R.id.imageSex);
        holder.textName = (TextView) view.findViewById(R.id.textName);
        holder.textLevel = (TextView) view.findViewById(R.id.textLevel);
        holder.textPhone = (TextView) view.findViewById(R.id.textPhone);
        holder.textdesc = (TextView) view.findViewById(R.id.textdesc);
        holder.btnAgent = (Button) view.findViewById(R.id.btnAgent);
        holder.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        view.setTag(holder);

        JSONObject json = list.get(position);
        try {
            // replace removes every "null" substring, so a name that arrives as the text null
            // shows as empty; the same substring inside a longer name is removed too.
            holder.textName.setText(json.getString("name").replace("null", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            holder.textdesc.setText(json.getString("desc").replace("null", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Phone and level are shown as received, without the "null" stripping used for name
            // and description.
            holder.textPhone.setText(json.getString("phone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            holder.textLevel.setText(json.getString("level"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String header = json.getString("avatarurl");
            // The avatar is only requested when the URL is neither empty nor "null"; otherwise
            // imageHeader keeps the layout's image. Loaded images are cached in memory and on
            // disk, with corners rounded by 4dp turned into pixels.
            if (!header.equals("null") && !header.equals("")) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext, 4)))
                        .build();
                ImageLoader.getInstance().displayImage(header, holder.imageHeader, options);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String sex = json.getString("sex");
            // A missing key throws and is caught below. A "null" value hides the icon; INVISIBLE
            // keeps its space, so the row layout does not shift.
            if (sex == null || sex.equals("null")) {
                holder.imageSex.setVisibility(View.INVISIBLE);
            } else {
                holder.imageSex.setVisibility(View.VISIBLE);

                // Any value other than the male string shows the female icon.
                if (sex.equals("男")) {
                    holder.imageSex.setImageResource(R.drawable.male);
                } else {
                    holder.imageSex.setImageResource(R.drawable.female);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // If any of the three keys is missing, the button gets no click listener.
            String agentid = json.getString("agentid");
            String name = json.getString("name").replace("null", "");
            String url = json.getString("avatarurl");
            holder.btnAgent.setOnClickListener(new Lister(agentid, name, url));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A missing "projectlist", or a failure on any project inside the loop, skips
            // setAdapter, so the pager shows no pages at all.
            JSONArray projects = json.getJSONArray("projectlist");
            List<View> views = new LinkedList<>();
            // each pager page shows up to three projects
            for (int i = 0; i < projects.length(); i += 3) {
                // The number of pages is the project count divided by three, rounded up: 7
                // projects give i = 0, 3 and 6, which is three pages, and the last page holds only
                // project 6 in its first slot.
                View page = inflater.inflate(R.layout.list_item_viewpager, null);
                views.add(page);
                if (i<projects.length()) {
                    TextView name = (TextView) page.findViewById(R.id.name1);
                    JSONObject project=projects.getJSONObject(i);
                    name.setText(project.getString("name"));
                    name.setVisibility(View.VISIBLE);
                    ImageView cover = (ImageView) page.findViewById(R.id.imageView1);
                    cover.setVisibility(View.VISIBLE);
                    // Clicking a cover opens that project's detail screen with its id, cover URL
                    // and name.
                    viewUtil.loadImageViewByUrlForCircle(cover,project.getString("coverpicurl"),0);
                    cover.setOnClickListener(new ProjectLister(project.getString("projectid"),project.getString("coverpicurl"),project.getString("name")));
                }
                // The second and third slots are filled only when those indices exist; an unfilled
                // slot keeps the visibility set in the layout.
                if (i+1<projects.length()) {
                    TextView name = (TextView) page.findViewById(R.id.name2);
                    JSONObject project=projects.getJSONObject(i+1);
                    name.setText(project.getString("name"));
                    name.setVisibility(View.VISIBLE);
                    ImageView cover = (ImageView) page.findViewById(R.id.imageView2);
                    cover.setVisibility(View.VISIBLE);
                    viewUtil.loadImageViewByUrlForCircle(cover,project.getString("coverpicurl"),0);
                    cover.setOnClickListener(new ProjectLister(project.getString("projectid"),project.getString("coverpicurl"),project.getString("name")));
                }
                if (i+2<projects.length()) {
                    TextView name = (TextView) page.findViewById(R.id.name3);
                    JSONObject project=projects.getJSONObject(i+2);
                    name.setText(project.getString("name"));
                    name.setVisibility(View.VISIBLE);
                    ImageView cover = (ImageView) page.findViewById(R.id.imageView3);
                    cover.setVisibility(View.VISIBLE);
                    viewUtil.loadImageViewByUrlForCircle(cover,project.getString("coverpicurl"),0);
                    cover.setOnClickListener(new ProjectLister(project.getString("projectid"),project.getString("coverpicurl"),project.getString("name")));
                }
            }
            // Every page built above goes to the pager in project order.
            ProjectPagerAdapter pagerAdapter = new ProjectPagerAdapter(views);
            holder.viewPager.setAdapter(pagerAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Click handler that holds the agent id, name and avatar URL read when the row was bound, and
     * passes them to AgentDetailActivity as the "agentid", "name" and "url" extras.
     */
    private class Lister implements View.OnClickListener {
        private String agentid;
        private String name;
        private String url;

        public Lister(String agentid, String name, String url) {
            this.agentid = agentid;
            this.name = name;
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(mContext, AgentDetailActivity.class);
            intent.putExtra("agentid", agentid);
            intent.putExtra("name", name);
            intent.putExtra("url", url);
            mContext.startActivity(intent);
        }
    }

    /**
     * Click handler that holds one project's id, cover URL and name, and passes them to
     * ProjectDetailActivity as the "projectid", "imageurl" and "projectName" extras.
     */
    private class ProjectLister implements View.OnClickListener {
        private String projectid;
        private String imageurl;
        private String projectName;

        public ProjectLister(String projectid,String imageurl, String projectName) {
            this.projectid = projectid;
            this.imageurl = imageurl;
            this.projectName = projectName;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(mContext, ProjectDetailActivity.class);
            intent.putExtra("projectid", projectid);
            intent.putExtra("projectName", projectName);
            intent.putExtra("imageurl", imageurl);
            mContext.startActivity(intent);
        }
    }

    /**
     * Holds the views of one row; getView stores it as the row's tag.
     */
    private class ViewHolder {
        ImageView imageHeader;
        ImageView imageSex;
        TextView textName;
        TextView textLevel;
        TextView textPhone;
        TextView textdesc;
        Button btnAgent;
        ViewPager viewPager;
    }

}
