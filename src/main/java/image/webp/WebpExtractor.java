/*
 * Recognizes WebP input by peeking at its first header fields, and otherwise hands reading,
 * seeking and initialization to a SampleExtractor created for the image/webp type.
 */
package image.webp;

import extractor.Extractor;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.ExtractorSupport;
import extractor.PositionHolder;
import extractor.SampleExtractor;

import util.ByteReader;

import java.io.IOException;

/**
 * Extracts WebP data.
 */
public final class WebpExtractor implements Extractor {

  /**
   * One four-byte buffer, reset before each peek, so each readUnsignedInt starts at the buffer's
   * first byte.
   */
  private final ByteReader scratch;
  private final SampleExtractor delegate;

  public WebpExtractor() {
    this.scratch = new ByteReader(4);
    this.delegate = new SampleExtractor(-1, -1, "image/webp");
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    scratch.reset(4);
    input.peekFully(scratch.getData(), 0, 4);
    // "RIFF" header
    if (scratch.readUnsignedInt() != 0x52494646) {
      return false;
    }
    // The four bytes between the two checked fields are skipped without being examined.
    input.advancePeekPosition(4);
    scratch.reset(4);
    input.peekFully(scratch.getData(), 0, 4);
    // "WEBP" form type
    return scratch.readUnsignedInt() == 0x57454250;
  }

  @Override
  public int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
    return delegate.read(input, positionHolder);
  }

  @Override
  public void seek(long position, long timeUs) {
    delegate.seek(position, timeUs);
  }

  @Override
  public void init(ExtractorOutput output) {
    delegate.init(output);
  }

  /**
   * The delegate is not released here.
   */
  @Override
  public void release() {
    // Do nothing
  }

  @Override
  public Extractor getUnderlying() {
    return ExtractorSupport.getUnderlying(this);
  }
}
