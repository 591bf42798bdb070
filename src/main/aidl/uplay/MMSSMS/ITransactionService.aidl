package uplay.MMSSMS;

/** State of the running MMS transaction: 1, 2 pending, 5 done, 6 failed, -1 none. */
interface ITransactionService {
    int getState();
}
