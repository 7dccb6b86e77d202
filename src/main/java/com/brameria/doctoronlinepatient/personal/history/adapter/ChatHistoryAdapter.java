/*
 * Binds a list of ChatMsgEntity records to chat bubble rows in a list view. It picks a left or
 * right layout by whether the message was received, then fills text, voice or picture content by
 * message type. The host supplies the list and the avatar URLs through setters and registers
 * callbacks, and getView wires row clicks to them, so playback, picture viewing and long-press
 * actions happen outside the adapter. Voice rows check a local cache file, downloading through
 * AmrLoader when it is absent, before calling the play listener. Local pictures are shrunk and
 * turned upright from their EXIF orientation in getThumbnails.
 */
package com.brameria.doctoronlinepatient.personal.history.adapter;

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
import com.brameria.doctoronlinepatient.expert.consult.utils.AmrLoader;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.ImageUtil;
import com.brameria.doctoronlinepatient.util.SDcardUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

public class ChatHistoryAdapter extends BaseAdapter{
	/**
	 * Backing data for the rows; getCount, getItem and getView read it without a null check, so
	 * setChatMsgEntityList must run before the list view asks for rows.
	 */
	private List<ChatMsgEntity> chatMsgEntityList;
	private LayoutInflater mInflater;
	
	/**
	 * Avatar of the local user, loaded for every outgoing row.
	 */
	private String mineHeadUrl;
	/**
	 * When not null or empty, this overrides the head_url carried by each incoming entity.
	 */
	private String friendHeadUrl;///对方头像
	/**
	 * Reassigned on every getView call to the holder of the row being bound; the click listeners
	 * copy what they need into locals rather than reading this field later.
	 */
	private ViewHolder holder;
	
	private OnPlayVoiceListener onPlayVoiceListener;
	private OnClickPicListener onClickPicListener;
	private OnContentLongClickListener onContentLongClickListener;
	private OnHeadIconClickListener onHeadIconClickListener;
	
	private Context context ;
	
	public ChatHistoryAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public OnHeadIconClickListener getOnHeadIconClickListener() {
		return onHeadIconClickListener;
	}

	public void setOnHeadIconClickListener(
			OnHeadIconClickListener onHeadIconClickListener) {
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
	 * Returns 0 for received and 1 for sent messages. With getViewTypeCount returning 2, the list
	 * view only hands back a recycled row inflated for the same side, which is why the layout is
	 * chosen only when convertView is null.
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

	public void setOnContentLongClickListener(
			OnContentLongClickListener onContentLongClickListener) {
		this.onContentLongClickListener = onContentLongClickListener;
	}

	/**
	 * Must equal the number of distinct values getItemViewType returns, and those values must lie
	 * in 0..1.
	 */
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
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.iv_voice_sign = (ImageView)convertView.findViewById(R.id.iv_voice_sign);
			// Set only at inflation; the view-type pairing keeps it equal to the side of any later
			// entity bound to this recycled row.
			holder.isComMsg = isComMsg;
			holder.iv_userhead = (NetWorkImageView) convertView.findViewById(R.id.iv_userhead);
			holder.ll_chatcontent = (LinearLayout)convertView.findViewById(R.id.ll_chatcontent);
			holder.iv_content_pic = (NetWorkImageView) convertView.findViewById(R.id.iv_content_pic);
			holder.iv_msg_state_failed = (ImageView) convertView.findViewById(R.id.iv_msg_state_failed);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		/** 头像 **/
		if(isComMsg){
			// Incoming rows prefer friendHeadUrl and fall back to the entity's own URL when it is
			// null or empty; default_avatar is the placeholder in both branches.
			holder.iv_userhead.loadBitmap(StringUtil.isNullOrEmpty(friendHeadUrl)?entity.getHead_url():friendHeadUrl, R.drawable.default_avatar, true);
		}else{
			holder.iv_userhead.loadBitmap(mineHeadUrl, R.drawable.default_avatar, true);
		}
		/** 消息内容 **/
		switch (entity.getMsgType()) {
		
		case 0:/** 文字 **/
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.GONE);
			holder.tvSendTime.setText(entity.getDate());
			holder.tvContent.setText(entity.getText());
			// Clears a voice or picture click handler left behind on a recycled row.
			holder.ll_chatcontent.setOnClickListener(null);
			break;
		
		case 1:/** 语音消息 **/
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(entity.getDate());
			String len = entity.getTimeMillis();
			// The stored duration is shown with a trailing apostrophe, so "12" becomes 12'; when
			// isNotNull rejects it the text is cleared.
			holder.tvContent.setText(StringUtil.isNotNull(len)?len+"'":"");
			// 绑定本行的语音图标，避免点击时取到最后复用的 holder
			final ImageView voiceSign = holder.iv_voice_sign;
			holder.ll_chatcontent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onPlayVoiceListener!=null){
						/*判断本地是否有该文件，有则直接播放否则缓存在播放*/
						String filePath = SDcardUtil.getSDPath("yuyi/amr");
						try {
							// The cache file is named from the CrcUtil.MD5 value of the entity
							// path plus .amr inside yuyi/amr, so one entity always maps to one
							// file. The listener still receives the entity path, not this file
							// path.
							String amrPath = filePath + "/" + CrcUtil.MD5(entity.getNativePath()) + ".amr";
							File file = new File(amrPath);
							if(file.exists()){
								onPlayVoiceListener.OnClickPlay(entity.getNativePath(), voiceSign,isComMsg,position);
							}else{
								// On a cache miss the clip is downloaded first and played only
								// from the success callback; a failed download does nothing, so
								// that tap has no effect.
								AmrLoader.download(entity.getNativePath(), new AmrLoader.AmrLoaderListener() {
									@Override
									public void onAmrLoadSuccess(File file) {
										onPlayVoiceListener.OnClickPlay(entity.getNativePath(), voiceSign,isComMsg,position);
									}
									
									@Override
									public void onAmrLoadFailed() {
									}
								}, context);
							}
						} catch (Exception e) {
							// An exception while building the path or starting the download is
							// printed and the tap is dropped.
							e.printStackTrace();
						}
					}
				}
			});
			
			// Only an entity flagged with isPlayVoiceAnim starts the frame animation when its row
			// is bound; every other voice row shows the static icon for its side.
			if(isComMsg){
				if(entity.isPlayVoiceAnim()){
					holder.iv_voice_sign.setImageResource(R.drawable.animation_chat_item_left);
					// The cast requires the animation_chat_item drawable to be an
					// AnimationDrawable; any other drawable type would throw ClassCastException
					// here.
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.iv_voice_sign.getDrawable();
					animationDrawable.start();
				}else{
					holder.iv_voice_sign.setImageResource(R.drawable.chatfrom_voice_playing);
				}
			}else{
				if(entity.isPlayVoiceAnim()){
					holder.iv_voice_sign.setImageResource(R.drawable.animation_chat_item_right);
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.iv_voice_sign.getDrawable();
					animationDrawable.start();
				}else{
					holder.iv_voice_sign.setImageResource(R.drawable.chatto_voice_playing);
				}
			}
			break;
			
		case 2:/** 图片消息 **/
			holder.iv_content_pic.setVisibility(View.VISIBLE);
			holder.iv_voice_sign.setVisibility(View.GONE);
			holder.tvSendTime.setText(entity.getDate());
			holder.tvContent.setText("");
			
			// History entries load through NetWorkImageView with the launcher icon as placeholder.
			// Other entries treat nativePath as a local file and decode a rotated thumbnail
			// synchronously while the row is bound.
			if(entity.isHistory()){
				holder.iv_content_pic.loadBitmap(entity.getNativePath(), R.drawable.ic_launcher, true);
			}else{
				holder.iv_content_pic.setImageBitmap(getThumbnails(entity.getNativePath()));
			}
			holder.ll_chatcontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClickPicListener!=null){
						onClickPicListener.onClickPic(entity.getNativePath(),isComMsg);
					}
				}
			});
			break;
		default:
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.GONE);
			holder.ll_chatcontent.setOnClickListener(null);
			break;
		}
		
		// Set for every message type, including unknown ones. Returning false leaves the long
		// press unconsumed, so the row's normal click can still fire when the finger lifts.
		holder.ll_chatcontent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(onContentLongClickListener!=null){
					onContentLongClickListener.onContentLongClick(entity,position,chatMsgEntityList);
				}
				return false;
			}
		});
		return convertView;
	}
	
	/**
	 * Child views of one row, stored as the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView tvSendTime;//日期文本
		TextView tvContent;//内容
		ImageView iv_voice_sign;//是否显示语音标志
		ImageView iv_msg_state_failed;
		boolean isComMsg = true;//true收到的消息false网络发送的消息
		NetWorkImageView iv_userhead;//消息提供方的头像
		LinearLayout ll_chatcontent;
		NetWorkImageView iv_content_pic;
	}
	
	/**
	 * Requires the whole string to be ASCII digits, and the star also accepts an empty string: ""
	 * gives true and "12a" gives false. The pattern is compiled again on each call.
	 */
	public static boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();   
	}
	
	/**
	 * Ids returned by getItemViewType; they must stay 0 and 1 to fit getViewTypeCount.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
	
	/***
	 * 播放语音的监听器
	 *
	 */
	public interface OnPlayVoiceListener {
		/**
		 * Receives the entity path, that row's own voice icon so the listener can animate it, the
		 * message side and the row position.
		 */
		void OnClickPlay(String path,ImageView iv_voice_sign,boolean isComMsg,int position);
	}
	
	/***
	 * 点击图片时的监听器
	 *
	 */
	public interface OnClickPicListener{
		void onClickPic(String path,boolean isComMsg);
	}
	
	/***
	 * 点击头像及的监听器
	 *
	 */
	public interface OnHeadIconClickListener{
		void onHeadIconClick(String userid,boolean isComMsg);
	}
	
	/***
	 * 消息内容长点击时的监听器
	 *
	 */
	public interface OnContentLongClickListener{
		/**
		 * Also receives the list the adapter is showing, so a handler can act on the pressed entry
		 * in place.
		 */
		void onContentLongClick(final ChatMsgEntity entity,final int position, final List<ChatMsgEntity> chatMsgEntityList);
	}
	
	//赋值图片自动按照自定义比例缩小
	private Bitmap getThumbnails(String imgPath) {
		if(StringUtil.isNotNull(imgPath)){
			//按照自定义的尺寸进行大小处理
			Bitmap thumbnails_bit = ImageUtil.parseHeadBitmapToLittle(imgPath);
			
			//控制照片的旋转角度
			Bitmap bitmap = null;
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int degree = 0;
				ExifInterface exifInterface = new ExifInterface(imgPath);
				// Only the three rotation tags set an angle; normal, undefined and mirrored
				// orientations keep degree at 0 and skip rotation.
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
				if(thumbnails_bit==null){
					return null;
				}else{
					if(degree > 0){
						Matrix matrix = new Matrix();
						matrix.setRotate(degree);
						// A 90 or 270 degree turn swaps the sides, so a 400x300 thumbnail becomes
						// 300x400. The source is recycled only once a new bitmap exists, so a null
						// result keeps the original.
						bitmap = Bitmap.createBitmap(thumbnails_bit, 0, 0, thumbnails_bit.getWidth(), thumbnails_bit.getHeight(), matrix, true);
						if(bitmap!=null){
							thumbnails_bit.recycle();
							thumbnails_bit = bitmap;
						}
					}
					thumbnails_bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					int options = 100;
					while(bos.toByteArray().length>200*1024){
						bos.reset();
						thumbnails_bit.compress(Bitmap.CompressFormat.JPEG, options, bos);
						options-=10;
					}
					return thumbnails_bit;
				}
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError during rotation or encoding is swallowed after a GC hint and
				// yields null, which clears the row's picture.
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
