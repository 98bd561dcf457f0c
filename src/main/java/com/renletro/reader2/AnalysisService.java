package com.renletro.reader2;

/**
 * A service of the terminal that ReaderManager2 keeps a place for; none is made yet.
 */
class AnalysisService {
}
