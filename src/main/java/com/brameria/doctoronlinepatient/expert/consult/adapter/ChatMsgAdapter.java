/*
 * Binds chat messages to list rows, with a left-hand layout for incoming messages and a right-hand
 * layout for outgoing ones. Each row shows the sender's avatar and, depending on message type,
 * text, a voice duration with a playback icon, or a locally decoded image thumbnail. Taps on the
 * avatar, the voice bubble or the picture, and long presses, are not handled here; they are
 * forwarded to listener interfaces the host registers through setters. The message list and avatar
 * URLs are read on every bind, and setChatMsgEntityList must run before the list first asks for
 * its count.
 */
package com.brameria.doctoronlinepatient.expert.consult.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.consult.bean.ChatMsgEntity;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.util.ImageUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

public class ChatMsgAdapter extends BaseAdapter {
	/**
	 * These values double as view type ids, so they must stay within 0 to getViewTypeCount() minus
	 * 1.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private List<ChatMsgEntity> chatMsgEntityList;
	private String mineHeadUrl;
	private String friendHeadUrl;
	private LayoutInflater mInflater;
	/**
	 * Holds the holder of the row bound most recently; each getView call replaces it.
	 */
	private ViewHolder holder;
	private OnPlayVoiceListener onPlayVoiceListener;
	private OnClickPicListener onClickPicListener;
	private OnContentLongClickListener onContentLongClickListener;
	private Context context;
	private OnHeadIconClickListener onHeadIconClickListener;

	public ChatMsgAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public OnHeadIconClickListener getOnHeadIconClickListener() {
		return onHeadIconClickListener;
	}

	public void setOnHeadIconClickListener(OnHeadIconClickListener onHeadIconClickListener) {
		this.onHeadIconClickListener = onHeadIconClickListener;
	}

	public List<ChatMsgEntity> getChatMsgEntityList() {
		return chatMsgEntityList;
	}

	public void setChatMsgEntityList(List<ChatMsgEntity> chatMsgEntityList) {
		this.chatMsgEntityList = chatMsgEntityList;
	}

	@Override
	public int getCount() {
		return chatMsgEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMsgEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getMineHeadUrl() {
		return mineHeadUrl;
	}

	public void setMineHeadUrl(String mineHeadUrl) {
		this.mineHeadUrl = mineHeadUrl;
	}

	public String getFriendHeadUrl() {
		return friendHeadUrl;
	}

	public void setFriendHeadUrl(String friendHeadUrl) {
		this.friendHeadUrl = friendHeadUrl;
	}

	/**
	 * Incoming rows get type 0 and outgoing rows type 1, matching the count of 2 from
	 * getViewTypeCount. The list therefore recycles a row only into a message from the same side,
	 * and the layout chosen at inflation stays correct.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = chatMsgEntityList.get(position);
		return entity.isComMsg() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	public OnPlayVoiceListener getOnPlayVoiceListener() {
		return onPlayVoiceListener;
	}

	public void setOnPlayVoiceListener(OnPlayVoiceListener onPlayVoiceListener) {
		this.onPlayVoiceListener = onPlayVoiceListener;
	}

	public OnClickPicListener getOnClickPicListener() {
		return onClickPicListener;
	}

	public void setOnClickPicListener(OnClickPicListener onClickPicListener) {
		this.onClickPicListener = onClickPicListener;
	}

	public OnContentLongClickListener getOnContentLongClickListener() {
		return onContentLongClickListener;
	}

	public void setOnContentLongClickListener(OnContentLongClickListener onContentLongClickListener) {
		this.onContentLongClickListener = onContentLongClickListener;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = chatMsgEntityList.get(position);
		final boolean isComMsg = entity.isComMsg();

		if (convertView == null) {
			if (isComMsg) {
				// Inflating with a null parent skips the root's layout params, so the list applies
				// its default row params.
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.iv_voice_sign = (ImageView) convertView.findViewById(R.id.iv_voice_sign);
			holder.isComMsg = isComMsg;

			holder.iv_userhead = (NetWorkImageView) convertView.findViewById(R.id.iv_userhead);
			holder.ll_chatcontent = (LinearLayout) convertView.findViewById(R.id.ll_chatcontent);
			holder.iv_content_pic = (ImageView) convertView.findViewById(R.id.iv_content_pic);
			holder.iv_msg_state_failed = (ImageView) convertView.findViewById(R.id.iv_msg_state_failed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Incoming avatars use friendHeadUrl when it is set and otherwise the URL on the message;
		// outgoing avatars always use mineHeadUrl. The listener receives the sender's id, and true
		// only for the user's own messages.
		if (isComMsg) {
			holder.iv_userhead.loadBitmap(
					StringUtil.isNullOrEmpty(friendHeadUrl) ? entity.getHead_url() : friendHeadUrl,
					R.drawable.default_avatar, true);
			holder.iv_userhead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onHeadIconClickListener != null) {
						onHeadIconClickListener.onHeadIconClick(entity.getFid(), false);
					}
				}
			});
		} else {
			holder.iv_userhead.loadBitmap(mineHeadUrl, R.drawable.default_avatar, true);
			holder.iv_userhead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onHeadIconClickListener != null) {
						onHeadIconClickListener.onHeadIconClick(entity.getMineOpenFireId(), true);
					}
				}
			});
		}

		// Type 0 is text, 1 is voice and 2 is a picture. Each branch resets visibility and the
		// bubble's click listener, because a recycled row may still carry those from another type.
		switch (entity.getMsgType()) {
		case 0:// 文本类型
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.GONE);
			holder.tvSendTime.setText(entity.getDate());
			holder.tvContent.setText(entity.getText());
			holder.ll_chatcontent.setOnClickListener(null);
			break;
		case 1:
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(entity.getDate());
			// A duration of 5 shows as 5', and a missing duration leaves the text empty.
			holder.tvContent.setText(
					(entity.getTimeMillis() != null ? (entity.getTimeMillis() + "'") : ""));
			// 绑定本行的语音图标，避免点击时取到最后复用的 holder
			final ImageView voiceSign = holder.iv_voice_sign;
			holder.ll_chatcontent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onPlayVoiceListener != null) {
						onPlayVoiceListener.OnClickPlay(entity.getNativePath(), voiceSign, isComMsg,
								position);
					}
				}
			});
			// 播放动画
			if (isComMsg) {
				// The animated drawable is started only while the message is marked as playing.
				// Otherwise the still icon is set, which also replaces an animation left by an
				// earlier bind of this row.
				if (entity.isPlayVoiceAnim()) {
					holder.iv_voice_sign.setImageResource(R.drawable.animation_chat_item_left);
					// The cast holds only while the chosen resource is an animation list.
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.iv_voice_sign
							.getDrawable();
					animationDrawable.start();
				} else {
					holder.iv_voice_sign.setImageResource(R.drawable.chatfrom_voice_playing);
				}
			} else {
				if (entity.isPlayVoiceAnim()) {
					holder.iv_voice_sign.setImageResource(R.drawable.animation_chat_item_right);
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.iv_voice_sign
							.getDrawable();
					animationDrawable.start();
				} else {
					holder.iv_voice_sign.setImageResource(R.drawable.chatto_voice_playing);
				}
			}
			break;
		case 2:
			// The thumbnail is decoded from the local file each time the row is bound. When it is
			// null, the row shows only the time and opens nothing.
			Bitmap tempMap = getThumbnails(entity.getNativePath());
			if (tempMap != null) {
				holder.iv_content_pic.setVisibility(View.VISIBLE);
				holder.iv_voice_sign.setVisibility(View.GONE);
				holder.tvSendTime.setText(entity.getDate());
				holder.tvContent.setText("");
				holder.iv_content_pic.setImageBitmap(tempMap);
				holder.ll_chatcontent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onClickPicListener != null) {
							onClickPicListener.onClickPic(entity.getNativePath());
						}
					}
				});
			} else {
				holder.iv_content_pic.setVisibility(View.GONE);
				holder.iv_voice_sign.setVisibility(View.GONE);
				holder.tvSendTime.setText(entity.getDate());
				holder.tvContent.setText("");
				holder.ll_chatcontent.setOnClickListener(null);
			}
			break;
		default:
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.GONE);
			holder.ll_chatcontent.setOnClickListener(null);
			break;
		}

		// Returning false leaves the long press unconsumed. The listener gets the whole message
		// list along with the entry and its position.
		holder.ll_chatcontent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (onContentLongClickListener != null) {
					onContentLongClickListener.onContentLongClick(entity, position, chatMsgEntityList);
				}
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Matches strings made only of digits: 123 gives true and 12a gives false. A null value
	 * throws.
	 */
	public static boolean isNumeric(String value) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(value).matches();
	}

	class ViewHolder {
		TextView tvSendTime;
		LinearLayout ll_chatcontent;
		TextView tvContent;
		ImageView iv_voice_sign;
		NetWorkImageView iv_userhead;
		ImageView iv_content_pic;
		ImageView iv_msg_state_failed;
		/**
		 * Defaults to true and is overwritten with the message's side when the row is inflated.
		 */
		boolean isComMsg = true;
	}

	/**
	 * The callback receives the row's own voice icon along with the local file path, the message
	 * side and the row position.
	 */
	public interface OnPlayVoiceListener {
		void OnClickPlay(String path, ImageView iv_voice_sign, boolean isComMsg, int position);
	}

	public interface OnClickPicListener {
		void onClickPic(String picPath);
	}

	public interface OnContentLongClickListener {
		void onContentLongClick(ChatMsgEntity chatMsg, int position, List<ChatMsgEntity> chatMsgEntities);
	}

	public interface OnHeadIconClickListener {
		void onHeadIconClick(String openFireId, boolean isMine);
	}

	/**
	 * Loads a reduced bitmap from the local file, then turns it upright using the EXIF orientation
	 * tag. Returns null when isNotNull rejects the path, when the reduced bitmap is null, when the
	 * EXIF data cannot be read, or when memory runs out.
	 */
	private Bitmap getThumbnails(String imgPath) {
		if (StringUtil.isNotNull(imgPath)) {
			Bitmap resizeBitmap = ImageUtil.parseHeadBitmapToLittle(imgPath);
			// 根据文件路径获取缩略图
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExifInterface exif = new ExifInterface(imgPath);
				// A missing tag reads as 0 and maps to no rotation, as do the normal and mirrored
				// orientation values.
				int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				int rotate = 0;

				switch (result) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				default:
					break;
				}

				if (resizeBitmap != null) {
					// Rotating by 90 or 270 swaps the sides, so a 100x200 thumbnail comes back as
					// 200x100. The original is recycled only once the rotated copy exists.
					if (rotate > 0) {
						Matrix matrix = new Matrix();
						matrix.setRotate(rotate);
						Bitmap rotateBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(),
								resizeBitmap.getHeight(), matrix, true);
						// 防止有时候旋转失败
						if (rotateBitmap != null) {
							resizeBitmap.recycle();
							resizeBitmap = rotateBitmap;
						}
					}
					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					int options = 100;
					// 循环判断如果压缩后图片是否大于200kb,大于继续压缩
					while (baos.toByteArray().length > 200 * 1024) {
						// 重置baos即清空baos
						baos.reset();
						// 每次都减少10
						resizeBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
						// 这里压缩options%，把压缩后的数据存放到baos中
						options -= 10;
					}

				}
				return resizeBitmap;
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
