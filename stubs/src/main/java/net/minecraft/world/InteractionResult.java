// Stand-in for the host's InteractionResult: the outcome of using an item or a block.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = new Success("success");
    InteractionResult SUCCESS_SERVER = new Success("success_server");
    InteractionResult CONSUME = new Success("consume");
    InteractionResult FAIL = new Fail();
    InteractionResult PASS = new Pass();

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
}
