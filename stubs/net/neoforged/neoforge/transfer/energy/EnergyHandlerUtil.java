// Stand-in for NeoForge's EnergyHandlerUtil: only what this project calls.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class EnergyHandlerUtil {
    public static int move(EnergyHandler from, EnergyHandler to, int amount, TransactionContext transaction) {
        if (from == null || to == null || amount <= 0) return 0;
        try (Transaction tx = Transaction.open(transaction)) {
            int available, accepted;
            try (Transaction simulation = Transaction.open(tx)) { available = from.extract(amount, simulation); }
            if (available <= 0) return 0;
            try (Transaction simulation = Transaction.open(tx)) { accepted = to.insert(available, simulation); }
            if (accepted <= 0) return 0;
            int extracted = from.extract(accepted, tx);
            if (extracted <= 0 || to.insert(extracted, tx) != extracted) return 0;
            tx.commit();
            return extracted;
        }
    }
}
