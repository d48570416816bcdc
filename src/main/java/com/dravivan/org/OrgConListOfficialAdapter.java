/*
 * Extends the civil content list for official organisations by drawing web-style contents as a
 * list of link rows. Only bindContent changes; getView still sets the time label and resets title
 * and links before calling it. The organisation name from the constructor is passed to every
 * link's detail screen.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.UrlEntry;

import java.util.List;

/**
 * Official org contents: a web-style content (STYLE.WEB) shows its linked articles, each of which
 * opens the link page; normal contents are drawn as in the civil list.
 */
public class OrgConListOfficialAdapter extends OrgConListCivilAdapter {

    private String mOrgName;

    public OrgConListOfficialAdapter(Context context, ListView listView, String orgName) {
        // No JBusiCallback is passed to the base class.
        super(context, listView, null);
        mOrgName = orgName;
    }

    @Override
    protected void bindContent(ViewHolder holder, OrganizeContent content, int position) {
        List<UrlEntry> urls = content.getUrlList();
        // Any other style, or a web content with a null or empty URL list, falls back to the civil
        // layout.
        if (content.getStyle() != OrganizeContent.STYLE.WEB || urls == null || urls.isEmpty()) {
            super.bindContent(holder, content, position);
            return;
        }
        holder.title.setVisibility(View.GONE);
        holder.summary.setVisibility(View.GONE);
        holder.img.setVisibility(View.GONE);
        holder.links.setVisibility(View.VISIBLE);
        // Cleared first because the row may be recycled; without it, earlier links would stay and
        // the new ones would be appended.
        holder.links.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // One link row is inflated per URL on every bind; for example, three URLs give three rows.
        for (final UrlEntry url : urls) {
            View item = inflater.inflate(R.layout.item_org_content_link, holder.links, false);
            ((TextView) item.findViewById(R.id.txt_link_title)).setText(url.getTitle());
            mMediaFileHelper.showImgRoundDownload(url.getLogoId(),
                    (ImageView) item.findViewById(R.id.img_link_logo), position, R.drawable.org_default_logo);
            final String orgId = content.getOrgnizeId();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrgContentDetailActivitiy.actionLuanch(mContext, url.getTitle(), url.getLogoId(),
                            url.getUrl(), orgId, mOrgName);
                }
            });
            holder.links.addView(item);
        }
    }
}
