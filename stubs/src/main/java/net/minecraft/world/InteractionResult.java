// Stand-in for the host's InteractionResult: the outcome of using an item or a block.
// TRY_WITH_EMPTY_HAND, a block's default answer to a held item, lets its empty-hand use run next.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = new Success("success");
    InteractionResult SUCCESS_SERVER = new Success("success_server");
    InteractionResult CONSUME = new Success("consume");
    InteractionResult FAIL = new Fail();
    InteractionResult PASS = new Pass();
    InteractionResult TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return false;
    }

    record Success(String kind) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    record TryEmptyHandInteraction() implements InteractionResult {
    }
}
