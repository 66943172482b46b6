package ru.pritavel.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pritavel.BetterChat;
import ru.pritavel.client.BetterChatClient;

/**
 * Перехватывает входящие player chat сообщения в {@link ChatListener}.
 *
 * <p>Текст берётся из {@link PlayerChatMessage#decoratedContent()}, а если его нет —
 * из {@link PlayerChatMessage#signedContent()}. Сообщения из ignore-листа
 * отбрасываются целиком, остальные сохраняются в store вместе с текущим скоупом
 * {@link BetterChatClient#currentScope()}.
 */
@Mixin(ChatListener.class)
public final class ChatListenerMixin {
    /**
     * Runs at HEAD so an ignored message can be cancelled before vanilla handling displays or
     * processes it; cancellable must stay true for ci.cancel() to work.
     */
    @Inject(
            method = "handlePlayerChatMessage",
            at = @At("HEAD"),
            cancellable = true
    )
    private void betterchat$recordPlayerMessage(
            PlayerChatMessage message,
            GameProfile profile,
            ChatType.Bound bound,
            CallbackInfo ci
    ) {
        if (message == null) return;
        // Prefers the decorated text, which may differ from what the sender signed, so ignore
        // rules and the store see the displayed form.
        String text = message.decoratedContent() != null
                ? message.decoratedContent().getString()
                : message.signedContent();
        // A missing profile or name becomes "unknown", so all such messages share one author for
        // ignore matching.
        String author = profile != null && profile.name() != null ? profile.name() : "unknown";
        // 1) ignored line: cancel vanilla handling of the message entirely.
        if (BetterChat.STORE.isIgnored(text, author)) {
            // Cancelling skips the vanilla method entirely, so an ignored message is neither shown
            // nor recorded in the store.
            ci.cancel();
            return;
        }
        // 2) record the line together with the current scope.
        BetterChat.STORE.add(text, author, BetterChatClient.currentScope());
    }
}
