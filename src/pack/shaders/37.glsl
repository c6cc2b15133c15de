//planet night
precision mediump float;
uniform sampler2D u_texture0;
uniform float shiniess;
uniform float difuse;
uniform float ambient;
uniform float specular;
varying vec2 v_uv;
varying float v_light;
void main(){gl_FragColor=texture2D(u_texture0,v_uv)*(ambient+difuse*v_light)+specular*pow(v_light,shiniess);}
