/*
 * Builds a humanoid armour model for each armour slot from the boxes in ResonantArmorMesh, and
 * draws it a second time with an emissive overlay. registerLayers gives the game one lazily built
 * LayerDefinition per slot, keyed by LAYERS. forSlot later bakes the matching layer through the
 * client's entity models and caches the result in BAKED, so registration must have happened before
 * forSlot is first called for a slot. layer() puts each box on its named humanoid part and creates
 * all seven parts, because HumanoidModel's constructor looks each one up by name. renderToBuffer
 * draws the base pass into the caller's buffer, then a full-bright pass with the glow texture.
 */
package com.landetec.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * HumanoidModel built from [[ResonantArmorMesh]] — one model instance per armour slot,
 * each baked from a LayerDefinition so only that slot's cubes (plus the shared arm/leg
 * parts at their default pivots) get geometry.
 *
 * Layers are registered from a RegisterLayerDefinitions listener and the baked models
 * are created on first request and cached.
 */
public class ResonantArmorModel extends HumanoidModel<LivingEntity> {

    /**
     * Base armour texture location. Nothing in this class binds it; the glow pass here only uses
     * GLOW.
     */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "elysiumcore", "textures/models/armor/resonant.png");

    /** Emissive overlay texture drawn on top of the base armour. */
    private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath(
            "elysiumcore", "textures/models/armor/resonant_glow.png");

    /**
     * One layer location per armour slot. All of them share the id elysiumcore:resonant_armor and
     * differ only in the layer name, which is the slot's name (for example "head" for HEAD).
     */
    private static final Map<EquipmentSlot, ModelLayerLocation> LAYERS = new EnumMap<>(EquipmentSlot.class);
    static {
        // Only these four armour slots get a layer, so only they can be baked by forSlot.
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            LAYERS.put(s, new ModelLayerLocation(
                    ResourceLocation.fromNamespaceAndPath("elysiumcore", "resonant_armor"), s.getName()));
        }
    }

    /**
     * Picks the box list for a slot. Every slot other than HEAD, CHEST and LEGS falls through to
     * the FEET boxes.
     */
    private static ResonantArmorMesh.Box[] boxes(EquipmentSlot s) {
        return switch (s) {
            case HEAD -> ResonantArmorMesh.HEAD;
            case CHEST -> ResonantArmorMesh.CHEST;
            case LEGS -> ResonantArmorMesh.LEGS;
            default -> ResonantArmorMesh.FEET;
        };
    }

    private static LayerDefinition layer(EquipmentSlot slot) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // One builder per humanoid part, so several boxes on the same part pile onto one builder.
        // A Box whose part() is not one of these seven names gets null from parts.get and throws a
        // NullPointerException.
        Map<String, CubeListBuilder> parts = new HashMap<>();
        for (String part : new String[]{"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            parts.put(part, CubeListBuilder.create());
        }
        for (ResonantArmorMesh.Box b : boxes(slot)) {
            // texOffs must come before addBox because it sets the UV origin for the cube that
            // follows. grow() inflates the cube outward through CubeDeformation.
            parts.get(b.part()).texOffs(b.u(), b.v())
                    .addBox(b.x(), b.y(), b.z(), b.w(), b.h(), b.d(), new CubeDeformation(b.grow()));
        }
        // Head, hat and body pivot at the origin. The arms and legs get the standard humanoid
        // pivots so that HumanoidModel's animation rotates them about the shoulders and hips.
        root.addOrReplaceChild("head", parts.get("head"), PartPose.ZERO);
        root.addOrReplaceChild("hat", parts.get("hat"), PartPose.ZERO);
        root.addOrReplaceChild("body", parts.get("body"), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", parts.get("right_arm"), PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", parts.get("left_arm"), PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", parts.get("right_leg"), PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", parts.get("left_leg"), PartPose.offset(1.9F, 12.0F, 0.0F));
        // ResonantArmorMesh.TEXTURE is passed as both texture width and height, so the UV sheet is
        // square.
        return LayerDefinition.create(mesh, ResonantArmorMesh.TEXTURE, ResonantArmorMesh.TEXTURE);
    }

    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The supplier delays layer() until the game asks for the definition.
        LAYERS.forEach((slot, loc) -> event.registerLayerDefinition(loc, () -> layer(slot)));
    }

    private static final Map<EquipmentSlot, ResonantArmorModel> BAKED = new EnumMap<>(EquipmentSlot.class);

    public static ResonantArmorModel forSlot(EquipmentSlot slot) {
        // Bakes at most once per slot and returns the same instance afterwards, so every wearer of
        // that slot shares one model and its pose state.
        return BAKED.computeIfAbsent(slot, s -> new ResonantArmorModel(
                Minecraft.getInstance().getEntityModels().bakeLayer(LAYERS.get(s))));
    }

    public ResonantArmorModel(ModelPart root) {
        super(root);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int colour) {
        super.renderToBuffer(pose, buffer, light, overlay, colour);
        // glow pass: same geometry again, full-bright, with the emissive texture
        VertexConsumer glow = Minecraft.getInstance().renderBuffers().bufferSource()
                .getBuffer(RenderType.eyes(GLOW));
        // The second pass reuses the same cubes with the glow texture in the eyes render type.
        // 0xF000F0 packs block light 15 and sky light 15, so the glow ignores world lighting. Its
        // vertices go to the global buffer source, not to the caller's buffer.
        super.renderToBuffer(pose, glow, 0xF000F0, overlay, colour);
    }
}
