package media.io;

import java.io.EOFException;
import java.io.IOException;

import media.common.ParserException;
import util.ParsableByteArray;
import util.Util;

public final class FrameHeaderParser {

   /**
    * Data class used while parsing frame headers.
    */
   public static final class LongHolder {
      public long value;
   }

   /**
    * Verifies if block sizes are valid.
    *
    * @param frame The frame to verify.
    * @param streamInfo The {@link StreamInfo} of the main source.
    * @param blockSizeKey A precomputed key used to obtain the block size of the frame.
    * @return Whether the blocks sizes are valid.
    */
   private static boolean checkBlockSize(
           ParsableByteArray frame,
           StreamInfo streamInfo,
           int blockSizeKey) {
      final int channelBlockSize = getBlockSize(frame, blockSizeKey);
      // -1 marks an invalid key, and a valid size larger than streamInfo.maxBlockSize is rejected
      // too.
      return channelBlockSize != -1 && channelBlockSize <= streamInfo.maxBlockSize;
   }

   /**
    * Verifies if the CRC-8 checksum is valid.
    *
    * @param frame The frame to verify.
    * @param offsetFrame Frame offset used to compute CRC-8.
    * @return Whether the checksum is valid.
    */
   private static boolean checkChecksum(
           ParsableByteArray frame,
           int offsetFrame
   ) {
      final int expectedCrc8 = frame.G();
      final int bytesWritten = frame.f();
      final int computedCrc8 = Util.t(frame.e(), offsetFrame, bytesWritten - 1, 0); // Last byte is checksum.
      return expectedCrc8 == computedCrc8;
   }

   /**
    * Reads and verifies the first, scaled number in the frame.
    *
    * @param frame A {@link ParsableByteArray} with a position set to the start of an encoded number.
    * @param streamInfo The {@link StreamInfo} of the main source.
    * @param variableBlockSize Whether the stream has variable block size.
    * @param sampleOrFrameCount A {@link LongHolder} that will be used to populate the parsed frame/sample count.
    * @return Whether the number is valid.
    */
   private static boolean readScaledNumber(
           ParsableByteArray frame,
           StreamInfo streamInfo,
           boolean variableBlockSize,
           LongHolder sampleOrFrameCount) {
      try {
         final long scaledNumber = frame.N();
         // With a fixed block size the number is scaled by maxBlockSize: 3 with maxBlockSize 4096
         // gives 12288. On NumberFormatException the holder keeps its previous value.
         sampleOrFrameCount.value = !variableBlockSize ? scaledNumber * streamInfo.maxBlockSize : scaledNumber;
      } catch (NumberFormatException e) {
         return false;
      }
      return true;
   }

   /**
    * Reads a frame header and validates it.
    *
    * @param frame A {@link ParsableByteArray} with a position set to the start of a frame.
    * @param streamInfo The {@link StreamInfo} of the main source.
    * @param minFrameSize The expected frame start marker.
    * @param sampleOrFrameCount A {@link LongHolder} that will be used to populate the parsed frame/sample count.
    * @return Whether the frame has been parsed successfully.
    */
   public static boolean parseFrameHeader(
           ParsableByteArray frame,
           StreamInfo streamInfo,
           int minFrameSize,
           LongHolder sampleOrFrameCount) {
      // Captured before any other call on frame; checkChecksum uses it as the start of the range
      // passed to Util.t.
      final int startOffset = frame.f();
      final long bytes = frame.I();
      // The bits above the low 16 must equal minFrameSize exactly, or the header is rejected
      // before any field is checked.
      final long avail = bytes >>> 16;
      if (avail != minFrameSize) return false; // Sync Code

      // read fixed values
      final boolean variableBlockSize = (avail & 0x01) == 1;
      // Low 16 bits: block size key 15-12, sample rate key 11-8, channel assignment 7-4,
      // bits-per-sample key 3-1, reserved bit 0. Example: 0x6C18 gives keys 6 and 12, channel
      // assignment 1, bits key 4, reserved 0.
      final int channelAssignment = (int) ((bytes >> 4) & 0x0F);
      final int bitsPerSample = (int) ((bytes >> 1) & 0x07);
      final int blockSizeKey = (int) ((bytes >> 12) & 0x0F);
      final int sampleRateKey = (int) ((bytes >> 8) & 0x0F);
      final boolean reservedVal = (bytes & 0x01) == 1; // Reserved bit must be zero.
      // Checks run in this order and stop at the first false, so sampleOrFrameCount can already be
      // updated when a later check rejects the header.
      return checkChannelAssignment(channelAssignment, streamInfo)
              && checkBitsPerSample(bitsPerSample, streamInfo)
              && !reservedVal
              && readScaledNumber(frame, streamInfo, variableBlockSize, sampleOrFrameCount)
              && checkBlockSize(frame, streamInfo, blockSizeKey)
              && checkSampleRate(frame, streamInfo, sampleRateKey)
              && checkChecksum(frame, startOffset); // READ CRC-8
   }

   private static boolean checkSampleRate(ParsableByteArray frame, StreamInfo streamInfo, int sampleRateKey) {
      final int sampleRate = streamInfo.sampleRate;
      // Key 0 accepts any rate and key 15 is always rejected; only keys 12 to 14 call frame. Key
      // 12 with 44 gives 44000, key 14 with 4410 gives 44100, key 13 is used as is.
      if (sampleRateKey == 0) return true;
      else if (sampleRateKey <= 11) {
         return sampleRateKey == streamInfo.sampleRateKey;
      } else if (sampleRateKey == 12) {
         return frame.G() * 1000 == sampleRate;
      } else if (sampleRateKey <= 14) {
         int frameSampleRate = frame.M();
         if (sampleRateKey == 14) {
            frameSampleRate *= 10;
         }
         return frameSampleRate == sampleRate;
      }
      return false;
   }

   private static boolean checkBitsPerSample(
           int bitsPerSampleKey,
           StreamInfo streamInfo) {
      // Key 0 places no constraint; keys 1 to 7, from three bits, must equal the stream's key.
      if (bitsPerSampleKey == 0) {
         return true;
      }
      return bitsPerSampleKey == streamInfo.bitsPerSampleKey;
   }

   private static boolean checkChannelAssignment(
           int channelAssignment,
           StreamInfo streamInfo) {
      // Values 0-7 are the channel count minus one, so 1 means 2 channels; 8-10 require stereo;
      // 11-15 are rejected.
      if (channelAssignment <= 7) {
         return channelAssignment == streamInfo.channels - 1;
      } else if (channelAssignment <= 10) { // stereo, other possible values of channelAssignment {8, 9, 10}
         return streamInfo.channels == 2;
      }
      return false;
   }

   /**
    * Peeks a frame header and validates it. The peek position is restored afterwards.
    *
    * @param input A {@link ExtractorInput} to read data from.
    * @param streamInfo The {@link StreamInfo} of the main source.
    * @param minFrameSize The expected frame start marker.
    * @param sampleOrFrameCount A {@link LongHolder} that will be used to populate the parsed frame/sample count.
    * @return Whether the frame has been parsed successfully.
    */
   public static boolean peekFrameHeader(
           ExtractorInput input,
           StreamInfo streamInfo,
           int minFrameSize,
           LongHolder sampleOrFrameCount) throws IOException {
      final long position = input.e();
      // read sync code to check frameHeader
      final byte[] frameStartMarker = new byte[2];
      input.o(frameStartMarker, /* offset= */ 0, /* length= */ 2);
      // Big-endian: bytes 0x12 and 0x34 form 0x1234.
      final int frameHeader = ((frameStartMarker[0] & 0xFF) << 8) | (frameStartMarker[1] & 0xFF);
      if (frameHeader != minFrameSize) {
         // The same two calls run on both exits, so a rejected marker leaves input in the same
         // state as the success path.
         input.l();
         input.g((int) (position - input.b()));
         return false;
      }
      final ParsableByteArray scratch = new ParsableByteArray(16);
      System.arraycopy(frameStartMarker, 0, scratch.e(), 0, 2);
      // Up to 14 more bytes follow the 2 copied marker bytes, filling the 16-byte scratch; fewer
      // arrive near the end of input.
      scratch.S(peekUpTo(input, scratch.e(), 2, 14));
      // go back to original position
      input.l();
      input.g((int) (position - input.b()));
      return parseFrameHeader(scratch, streamInfo, minFrameSize, sampleOrFrameCount);
   }

   /**
    * Returns the sample or frame number stored in the first frame header.
    *
    * @throws IOException If an error occurs or the number is invalid.
    */
   public static long peekFirstSampleNumber(
           ExtractorInput input,
           StreamInfo streamInfo) throws IOException {
      input.l();
      input.g(1);
      byte[] scratch = new byte[1];
      input.o(scratch, /* offset= */ 0, /* length= */ 1);
      final boolean variableBlockSize = (scratch[0] & 0x01) == 1;

      input.g(2);
      // The low bit read above sets both the scratch length (7 bytes if set, else 6) and how
      // readScaledNumber scales the number.
      int length = variableBlockSize ? 7 : 6;
      ParsableByteArray scratchPBA = new ParsableByteArray(length);
      scratchPBA.S(peekUpTo(input, scratchPBA.e(), 0, length));
      input.l();
      LongHolder sampleOrFrameCount = new LongHolder();
      if (!FrameHeaderParser.readScaledNumber(scratchPBA, streamInfo, variableBlockSize, sampleOrFrameCount)) {
         // An unreadable number is reported as a ParserException with neither message nor cause.
         throw ParserException.a(null, null);
      }
      return sampleOrFrameCount.value;
   }

   private static int peekUpTo(ExtractorInput input, byte[] target, int offset, int length) throws IOException {
      int total = 0;
      try {
         while (total < length) {
            input.o(target, offset + total, 1);
            total++;
         }
      } catch (EOFException e) {
         // End of input reached.
      }
      return total;
   }

   /**
    * Returns the block size based on the blockSizeKey, or -1 if the key is invalid.
    */
   public static int getBlockSize(
           ParsableByteArray parsableByteArray,
           int blockSizeKey
   ) {
      // Key 0 returns -1. Keys 2-5 give 576, 1152, 2304, 4608; keys 8-15 give 256 up to 32768;
      // keys 6 and 7 take a value from the frame plus one.
      switch (blockSizeKey) {
         case 1:
            return 192;
         case 2:
         case 3:
         case 4:
         case 5:
            return 576 << (blockSizeKey - 2);
         case 6:
            return parsableByteArray.G() + 1;
         case 7:
            return parsableByteArray.M() + 1;
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
            return 256 << (blockSizeKey - 8);
         default:
            return -1;
      }
   }
}
