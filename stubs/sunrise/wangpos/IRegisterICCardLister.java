package sunrise.wangpos;

/**
 * Part of the stand-in for the WangPOS terminal module (it can't be had): told that the
 * terminal's IC card reader is ready for a card.
 */
public interface IRegisterICCardLister {

	void ready();
}
