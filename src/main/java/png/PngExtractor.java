/*
 * Adapts a generic SingleImageExtractor to PNG by forwarding each Extractor call to one delegate.
 * The delegate is built with fixed constants and the image/png MIME type.
 */
package png;

import media.io.Extractor;
import media.io.ExtractorDefaults;
import media.io.ExtractorInput;
import media.io.ExtractorOutput;
import media.io.PositionHolder;
import media.io.SingleImageExtractor;

import java.io.IOException;

public final class PngExtractor implements Extractor {
	private final SingleImageExtractor delegate;

	public PngExtractor() {
		// The delegate is set up with these fixed arguments and the image/png type.
		this.delegate = new SingleImageExtractor(35152,2,"image/png");
	}

	@Override
	public void seek(long position, long timeUs) {
		this.delegate.seek(position, timeUs);
	}

	@Override
	public void init(ExtractorOutput output) {
		this.delegate.init(output);
	}

	@Override
	public boolean sniff(ExtractorInput input) throws IOException {
		return this.delegate.sniff(input);
	}

	@Override
	public Extractor getUnderlyingImplementation() {
		// The shared ExtractorDefaults helper answers this for the wrapper itself.
		return ExtractorDefaults.getUnderlyingImplementation(this);
	}

	@Override
	public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
		return this.delegate.read(input, seekPosition);
	}

	@Override
	public void release() {
	}
}
