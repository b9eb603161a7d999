// Stand-in for the MP3 recorder library (com.czt.mp3recorder): records the microphone with AudioRecord
// on a thread and writes the samples as 16 kHz mono 16-bit WAV into the given file (no MP3 encoder
// here; MediaPlayer plays it by its content, whatever the file name says).
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MP3Recorder {

    /**
     * Fixed at 16 kHz in this stub; the real library records at 44.1 kHz by default and encodes
     * the samples to MP3 with LAME.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;
    /** getVolume's ceiling: the voice meter shows one of 11 frames, volume / 200. */
    private static final int MAX_VOLUME = 2000;

    private final File file;
    private RecordErrorListener errorListener;
    private volatile boolean recording;
    private volatile int volume;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setErrorListener(RecordErrorListener listener) {
        errorListener = listener;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        final RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        out.write(new byte[HEADER_SIZE]);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recording = true;
        thread = new Thread("MP3Recorder") {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                        throw new IOException("microphone not available");
                    }
                    record.startRecording();
                    short[] samples = new short[bufferSize / 2];
                    byte[] bytes = new byte[bufferSize];
                    long startTime = SystemClock.elapsedRealtime();
                    long written = 0;
                    while (recording) {
                        int n = record.read(samples, 0, samples.length);
                        if (n < 0) {
                            throw new IOException("AudioRecord.read returned " + n);
                        }
                        long sum = 0;
                        for (int i = 0; i < n; i++) {
                            sum += samples[i] * samples[i];
                            bytes[2 * i] = (byte) samples[i];
                            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                        }
                        volume = n == 0 ? 0 : (int) Math.min(Math.sqrt((double) sum / n), MAX_VOLUME);
                        out.write(bytes, 0, 2 * n);
                        written += n;
                        // A microphone blocks in read(); one that answers at once is held to real time.
                        long ahead = written * 1000 / SAMPLE_RATE - (SystemClock.elapsedRealtime() - startTime);
                        if (ahead > 0) {
                            Thread.sleep(ahead);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                } finally {
                    recording = false;
                    record.release();
                    try {
                        writeHeader(out);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                }
                if (failed && errorListener != null) {
                    errorListener.onError();
                }
            }
        };
        thread.start();
    }

    /** Ends the recording and returns once the file is complete. */
    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        volume = 0;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Fills the 44 zero bytes reserved by start() once the data length is known: a RIFF/WAVE
     * header for PCM (format 1), 1 channel, 16000 samples per second, byte rate 32000 (16000 × 2),
     * block align 2 and 16 bits, all little-endian via reverseBytes; e.g. 1 s of sound gives
     * dataSize 32000 and a RIFF size of 32036. The real library writes LAME-encoded MP3 frames
     * instead and needs no such header.
     */
    private static void writeHeader(RandomAccessFile out) throws IOException {
        int dataSize = (int) out.length() - HEADER_SIZE;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
    }
}
