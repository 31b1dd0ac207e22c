/*
 * Lists phone contacts with an invite action and remembers which contacts were invited for as long
 * as this adapter exists. getView shows either the invite button or the added label, depending on
 * whether the contact is in the invited set. Tapping invite adds the contact and flips the row at
 * once. It then asks for confirmation before opening a messaging app with a prefilled invitation.
 */
package com.cyrevik.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.ContactItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhoneInviteAdapter extends BaseAdapter {

    private Context context;
    private List<ContactItem> contacts;
    /**
     * Membership depends on ContactItem's equals and hashCode. The set belongs to this adapter
     * instance, so a new adapter starts with no contact invited.
     */
    private final Set<ContactItem> invited = new HashSet<ContactItem>();

    public PhoneInviteAdapter(Context context, List<ContactItem> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView inviteView;
        TextView addedView;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_phoneinfo, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.inviteView = (TextView) convertView.findViewById(R.id.tv_invite);
            holder.addedView = (TextView) convertView.findViewById(R.id.tv_added);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContactItem contact = contacts.get(position);
        holder.avatar.setImageBitmap(contact.getBitmap());
        holder.nameView.setText(contact.getName());
        // Both views get their visibility on every bind, in both directions, because a recycled
        // row may have belonged to an invited contact.
        boolean isInvited = invited.contains(contact);
        holder.inviteView.setVisibility(isInvited ? View.GONE : View.VISIBLE);
        holder.addedView.setVisibility(isInvited ? View.VISIBLE : View.GONE);
        // A new listener is attached on each bind so that it captures this position's contact and
        // holder rather than those from the row's earlier use.
        holder.inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = contact.getNumber();
                // The contact is recorded and the row switched before the dialog appears, so
                // choosing cancel still leaves the row shown as added.
                invited.add(contact);
                holder.inviteView.setVisibility(View.GONE);
                holder.addedView.setVisibility(View.VISIBLE);
                String text = "集聊天交友，同城信息发布、全国广告、拼车二手求职招聘信息、话费缴纳、生活查询、生活服务为一体的本地生活平台。http://www.app.example/wap/feedback/feedback.html";
                sendInviteSms(phone, text);
            }
        });
        return convertView;
    }

    /**
     * 发送邀请短信
     */
    private void sendInviteSms(final String phone, final String text) {

        // Confirming starts an ACTION_SENDTO intent on an smsto: URI with the text in sms_body,
        // which opens a messaging app with the message filled in; the user still sends it there.
        // The context must be able to show a dialog and start an activity, as an Activity can.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage("确认发送邀请短信至此用户").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                it.putExtra("sms_body", text);
                context.startActivity(it);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }
}
