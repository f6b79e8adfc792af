/*
 * Records voice clips as AAC in an MPEG-4 file and plays them back, one activity at a time,
 * through a lazily created shared instance. The state field tracks idle, recording or playing.
 * setState(0) also stops any playback animation and clears the file and view references, so every
 * stop path goes through it. startRecording begins a recording. finishRecording ends it, keeps the
 * file and returns its length in seconds; stopRecording ends it and deletes the file. Playback
 * animates the given ImageView and toggles off when the same file is played again.
 */
package com.ag.common.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;
import android.widget.ImageView;

import com.telterio.resource.Anim;
import com.telterio.resource.Drawable;
import com.telterio.resource.Strings;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder
{
	private static VoiceRecorder instance;

	
	// 0 = idle, 1 = recording, 2 = playing
	static int state = 0;
	AudioManager.OnAudioFocusChangeListener focusListener;

	MediaRecorder recorder = null;
	private MediaPlayer player = null;
	/**
	 * Wall-clock time when recording began; finishRecording measures the duration from it.
	 */
	private long startTime = 0;
	VoiceRecordListener listener;
	

	private String fileName;
	
	private File outputFile;

	private ImageView imageView;
	private AnimationDrawable animation;
	/**
	 * 0 selects the user's animation and idle icon; any other value selects the other party's.
	 */
	private int direction;

	private Context context;

	private VoiceRecorder()
	{
		focusListener = new AudioManager.OnAudioFocusChangeListener()
		{
			public void onAudioFocusChange(int focusChange)
			{
			}
		};
	}

	public static VoiceRecorder getInstance()
	{
		if (instance == null)
		{
			instance = new VoiceRecorder();
		}

		return instance;
	}

	public static String buildFileName(String openfireId)
	{
		Time t = new Time();
		t.setToNow();
		// Time.toString begins with a yyyyMMdd'T'HHmmss stamp, so the first 15 characters append a
		// per-second timestamp to the id. Two recordings within the same second get the same name.
		return openfireId + t.toString().substring(0, 15);
	}

	private void setState(int state)
	{
		if (state == 0)
		{
			stopPlayAnimation();

			this.fileName = null;
			this.outputFile = null;
			this.imageView = null;
			this.animation = null;
		}

		this.state = state;
	}

	private void abortRecording()
	{
		this.startTime = -1;

		recorder.reset();
		recorder.release();
		recorder = null;
		
		setState(0);
		
		ToastUtils.showToast(context, Strings.z_toast_voice_record_error);
	}

	private void onPlayError()
	{
		ToastUtils.showToast(context, Strings.z_toast_voice_play_error);
		stopPlayback();
	}

	private void startPlayAnimation()
	{
		if (imageView == null)
		{
			return;
		}

		try
		{
			if (this.direction == 0)
			{
				imageView.setImageResource(Anim.z_progress_voice_user);
			}
			else
			{
				imageView.setImageResource(Anim.z_progress_voice_others);
			}

			animation = (AnimationDrawable) imageView.getDrawable();
			animation.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void stopPlayAnimation()
	{
		try
		{
			if (animation != null)
			{
				animation.stop();
			}

			this.animation = null;

			if (imageView != null)
			{
				if (this.direction == 0)
				{
					imageView.setImageResource(Drawable.ic_dialog_voice_3);
				}
				else
				{
					imageView.setImageResource(Drawable.ic_dialog_voice2_3);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	final void stopPlayback()
	{
		try
		{
			stopPlayAnimation();
			setState(0);
	
			if (player != null)
			{
	
				player.stop();
				player.release();
				player = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(player != null)
			{
				player.release();
				player = null;
			}
		}
		
	}
	
	public void play(Context context, String fileName, ImageView imageView, int direction)
	{
		this.context = context;
		
		// Playing the file that is already playing stops it and returns, acting as a toggle; any
		// other file stops the current one first.
		if (state == 2)
		{
			if (this.fileName.equals(fileName))
			{
				stopPlayback();
				return;
			}
			else
			{
				stopPlayback();
			}
		}
		
		this.direction = direction;
		this.imageView = imageView;
		this.fileName = fileName;
		
		// The animation starts before the player is prepared; on any failure, onPlayError stops it
		// again through stopPlayback.
		startPlayAnimation();
		
		if (player == null)
		{
			player = new MediaPlayer();
		}
		
		try
		{
			File audioFile = new File(StorageUtils.getVoiceDirectory(this.context),	this.fileName);
			
			player.setDataSource(audioFile.getAbsolutePath());
			
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					stopPlayback();
				}

			});
			
			// prepare is synchronous, so this call blocks until the local file is ready to play.
			player.prepare();
			player.start();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			onPlayError();
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			onPlayError();
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			onPlayError();
			return;
		}
		
		// State 2 is set only after start succeeded; the completion listener resets it to 0
		// through stopPlayback.
		setState(2);

	}
	
	public void setRecordListener(VoiceRecordListener listener)
	{
		this.listener = listener;
	}
	
	public void startRecording(String fileName, final Context context, final Handler handler)
	{
		try
		{
			// Any playback is stopped first so the recorder and the player never run together.
			stopPlayback();
			
			this.context = context;
			this.fileName = fileName;
			
			outputFile = new File(StorageUtils.getVoiceDirectory(this.context), this.fileName);
			// An older file with the same name is removed so the new clip starts empty.
			if (outputFile.exists() && !outputFile.isDirectory())
			{
				outputFile.delete();
			}
			
			if (recorder == null)
			{
				recorder = new MediaRecorder();
			}
	
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			
			
			if (AudioSupport.isAacSupported())
			{
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			} else
			{
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			
			// Mono, 44.1 kHz and 64 kbps; the 60000 ms limit makes the recorder raise
			// MAX_DURATION_REACHED after one minute.
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(44100);
			recorder.setAudioEncodingBitRate(64000);
			recorder.setOutputFile(outputFile.getAbsolutePath());
			recorder.setMaxDuration(60000);
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() 
			{
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) 
                {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) 
                    {
                        // finishRecording runs before the listener, so by the time of the callback
                        // the recorder is released and state is 0.
                        finishRecording();

                        if(listener != null)
                        {
                        	listener.onMaxDuration();
                        }
                    }
                }
            });
			
			recorder.prepare();
			recorder.start();
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
			abortRecording();
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			abortRecording();
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			abortRecording();
			return;
		}

		// State becomes 1 only after start succeeded, and that value is what keeps the polling
		// loop below running.
		setState(1);

		// Reports the current amplitude level (0..7) every 100 ms while recording
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					while (state == 1)
					{
						Message msg = new Message();
						// getMaxAmplitude returns the peak since the last call, up to 32767; a
						// peak of 16384 gives 7*16384/32767 = 3, and full scale gives 7.
						msg.what = (7 * recorder.getMaxAmplitude()) / 32767;
	
						handler.sendMessage(msg);
						SystemClock.sleep(100);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();

		// This is set after the thread starts, so the duration counts from here rather than from
		// prepare.
		startTime = System.currentTimeMillis();
	}

	public int getState()
	{
		return state;
	}

	public void stopRecording()
	{
		if (recorder != null)
		{
			try
			{
				recorder.stop();
				recorder.release();
				recorder = null;
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
				if(recorder != null)
				{
					recorder.release();
				}
			}
			
			recorder = null;
			
			// stopRecording discards the clip: unlike finishRecording, it deletes the partial
			// file.
			if (outputFile != null && outputFile.exists()	&& !outputFile.isDirectory())
			{
				outputFile.delete();
			}
		}

		setState(0);

	}

	public int finishRecording()
	{
		int period = 0;
		
		if (recorder != null)
		{
			// Duration is in whole seconds, truncated: 1999 ms gives 1, which is below 2 and shows
			// the too-short toast, though the file is kept and the value is still returned.
			period = (int) ((System.currentTimeMillis() - startTime) / 1000);
			try
			{
				recorder.stop();
				recorder.release();
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
				if(recorder != null)
				{
					recorder.release();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				if(recorder != null)
				{
					recorder.release();
				}
			}
			
			recorder = null;
		}

		setState(0);
		startTime = 0;

		if (period < 2)
		{
			ToastUtils.showToast(this.context, Strings.z_toast_voice_record_short);
		}
		
		return period;
	}

	/**
	 * Frees both media objects without stopping them first and resets state; finalize calls this
	 * too.
	 */
	public void release()
	{
		if(recorder != null)
		{
			recorder.release();
			recorder = null;
		}
			
		if(player != null)
		{
			player.release();
			player = null;
		}

		setState(0);
	}
	
	protected void finalize() throws Throwable
	{
	    super.finalize();
	    
	    release();
	}
	
}
