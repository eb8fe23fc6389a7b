/*
 * Parses an ffmpeg-style command into input path, output path, sample rate and channel count, then
 * decodes the input's first audio track with MediaExtractor and MediaCodec into memory. The
 * decoded 16-bit samples are averaged to mono, linearly resampled to the requested rate and
 * written as a WAV file that repeats each mono sample on every output channel. Any failure along
 * the way surfaces as -1.
 */
package com.welmerex.wx.mediacenter.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Runs the audio conversions the app asks for in ffmpeg's command form:
 * "ffmpeg -i IN -ar RATE [-ab BITRATE] -ac CHANNELS OUT" decodes IN (AMR, AAC ... whatever the
 * platform decodes) and writes OUT as 16-bit PCM WAV at RATE Hz with CHANNELS channels.
 */
public class FFMpegAgent {

	/** 0 when the conversion worked, -1 otherwise. */
	public static int executeCommandLine(String cmd) {
		// Splits on runs of whitespace, so a path containing spaces cannot be given.
		String[] args = cmd.trim().split("\\s+");
		String in = null;
		String out = null;
		int rate = 0;
		int channels = 0;
		// Starts at 1 to skip the program word; an option with a value also consumes the next
		// token, so '-i a.amr out.wav' yields in=a.amr and out=out.wav.
		for (int i = 1; i < args.length; i++) {
			if ("-i".equals(args[i]) && i + 1 < args.length) {
				in = args[++i];
			} else if ("-ar".equals(args[i]) && i + 1 < args.length) {
				rate = parse(args[++i]);
			} else if ("-ac".equals(args[i]) && i + 1 < args.length) {
				channels = parse(args[++i]);
			} else if ("-ab".equals(args[i]) && i + 1 < args.length) {
				// The bit rate is skipped, since the output is uncompressed PCM.
				i++;
			} else if (!args[i].startsWith("-")) {
				// Any bare token is taken as the output; the last one wins.
				out = args[i];
			}
		}
		if (in == null || out == null) {
			return -1;
		}
		try {
			convert(in, out, rate, channels);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Bad numbers become 0, which convert treats as unset.
	 */
	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void convert(String in, String out, int rate, int channels) throws IOException {
		MediaExtractor extractor = new MediaExtractor();
		extractor.setDataSource(in);
		MediaFormat format = null;
		// Only the first track whose MIME type starts with audio/ is decoded.
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			MediaFormat f = extractor.getTrackFormat(i);
			String mime = f.getString(MediaFormat.KEY_MIME);
			if (mime != null && mime.startsWith("audio/")) {
				extractor.selectTrack(i);
				format = f;
				break;
			}
		}
		if (format == null) {
			extractor.release();
			throw new IOException("no audio in " + in);
		}
		int srcRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		int srcChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		MediaCodec codec = null;
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		try {
		codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
		codec.configure(format, null, null, 0);
		codec.start();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		boolean inputDone = false;
		boolean outputDone = false;
		// One loop both feeds and drains: input is queued until readSampleData returns a negative
		// size, which is sent as an empty end-of-stream buffer, and output is copied until a
		// buffer carries the end-of-stream flag; each dequeue waits up to 10 ms.
		while (!outputDone) {
			if (!inputDone) {
				int inIndex = codec.dequeueInputBuffer(10000);
				if (inIndex >= 0) {
					ByteBuffer buf = codec.getInputBuffer(inIndex);
					int size = extractor.readSampleData(buf, 0);
					if (size < 0) {
						codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputDone = true;
					} else {
						codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
						extractor.advance();
					}
				}
			}
			int outIndex = codec.dequeueOutputBuffer(info, 10000);
			if (outIndex >= 0) {
				ByteBuffer buf = codec.getOutputBuffer(outIndex);
				// Copies exactly info.size bytes from info.offset, because the buffer is handed
				// back to the codec right after.
				byte[] chunk = new byte[info.size];
				buf.position(info.offset);
				buf.get(chunk);
				pcm.write(chunk);
				codec.releaseOutputBuffer(outIndex, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					outputDone = true;
				}
			}
		}
		codec.stop();
		} finally {
			if (codec != null) {
				codec.release();
			}
			extractor.release();
		}

		short[] samples = toShorts(pcm.toByteArray());
		// Averages interleaved frames, e.g. stereo [10, 20, 30, 50] becomes [15, 40]; the int sum
		// keeps 16-bit values from overflowing, and Math.max avoids dividing by a zero channel
		// count.
		short[] mono = new short[samples.length / Math.max(srcChannels, 1)];
		for (int i = 0; i < mono.length; i++) {
			int sum = 0;
			for (int c = 0; c < srcChannels; c++) {
				sum += samples[i * srcChannels + c];
			}
			mono[i] = (short) (sum / Math.max(srcChannels, 1));
		}
		// Zero or negative requests fall back to the source rate and to one output channel.
		int dstRate = rate > 0 ? rate : srcRate;
		int dstChannels = channels > 0 ? channels : 1;
		short[] resampled = resample(mono, srcRate, dstRate);
		writeWav(out, resampled, dstRate, dstChannels);
	}

	private static short[] toShorts(byte[] bytes) {
		short[] s = new short[bytes.length / 2];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	/** Linear interpolation from srcRate to dstRate. */
	private static short[] resample(short[] in, int srcRate, int dstRate) {
		if (srcRate == dstRate || in.length == 0) {
			return in;
		}
		// Length scales by the rate ratio in long arithmetic, e.g. 100 samples from 8000 to 16000
		// Hz give 200.
		int n = (int) ((long) in.length * dstRate / srcRate);
		short[] out = new short[n];
		for (int i = 0; i < n; i++) {
			// Output i sits at input position pos; i=3 gives pos 1.5 and the mean of in[1] and
			// in[2], and b is clamped so the last sample pairs with itself.
			double pos = (double) i * srcRate / dstRate;
			int a = (int) pos;
			int b = Math.min(a + 1, in.length - 1);
			double f = pos - a;
			out[i] = (short) (in[a] * (1 - f) + in[b] * f);
		}
		return out;
	}

	private static void writeWav(String path, short[] mono, int rate, int channels) throws IOException {
		// The 44-byte PCM header stores RIFF size as 36 plus the data size, byte rate
		// rate*channels*2 and block align channels*2, e.g. 32000 and 2 for 16000 Hz mono.
		int dataSize = mono.length * 2 * channels;
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVE".getBytes("US-ASCII"));
		header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
				.putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
		header.put("data".getBytes("US-ASCII")).putInt(dataSize);
		ByteBuffer data = ByteBuffer.allocate(dataSize).order(ByteOrder.LITTLE_ENDIAN);
		// Every output channel gets the same mono sample.
		for (short s : mono) {
			for (int c = 0; c < channels; c++) {
				data.putShort(s);
			}
		}
		OutputStream os = new FileOutputStream(path);
		try {
			os.write(header.array());
			os.write(data.array());
		} finally {
			os.close();
		}
	}
}
